/*
 * Hosts a three-page game management screen: page 0 lists the user's games, page 1 lists
 * in-progress and finished downloads with an edit toggle, and page 2 lists available updates. Game
 * data comes from the application object or, when that is empty, from a background HTTP request;
 * the parsed list reaches the first page through the handler's message 100. Download lists are
 * filled from the database into the same two list objects handed to the second page's fragment.
 * Each page change moves a download broadcast receiver between the second and third pages'
 * fragments and restyles the header tabs to match.
 */
package cn.ixvanor.guangyulol;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.db.DownLoadDao;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.download.StorageUtils;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.fragment.MyGameFragment;
import cn.ixvanor.guangyulol.fragment.MyGameManageFragment;
import cn.ixvanor.guangyulol.fragment.MyGameUpdataFragment;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.xz.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

public class ManageActivity extends BaseActivity {

	/**
	 * Games for the first page: null until loaded from the application or the network, and
	 * assigned on a background thread before message 100 is posted.
	 */
	ArrayList<UpdateBean.UpdateItemBean> gameList;
	ArrayList<String> grouptitle;
	ViewPager viewPager;
	ArrayList<UpdateBean.UpdateItemBean> arrayList;
	RadioGroup rGroup;
	MyPagerAdapter pagerAdapter;
	MyGameUpdataFragment gameUpdataFragment;
	MyGameFragment gameFragment;
	MyGameManageFragment gameManageFragment;
	DBHelper dbHelper;
	RelativeLayout editor;
	/**
	 * True while the manage fragment's editor is shown; the editor button flips it on each click.
	 */
	boolean flag = false;
	Activity activity;
	/**
	 * Matches the download broadcast action and is shared by the receivers of the manage and
	 * update fragments; page changes register one and unregister the other.
	 */
	IntentFilter filter;
	/**
	 * In-progress downloads and, below, finished downloads; both are created once in onCreate and
	 * refilled by initData, never reassigned.
	 */
	ArrayList<AppInfo> downingInfos;
	ArrayList<AppInfo> downInfos;

	/**
	 * Created with the activity on the main thread, so message 100 posted from loader threads runs
	 * setDbappList on the UI thread; the update is skipped while the fragment, activity or list is
	 * still null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if ((gameFragment != null) && (activity != null) && (gameList != null)) {
					gameFragment.setDbappList(gameList, activity);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.management);
		activity = this;
		filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");

		viewPager = (ViewPager) findViewById(R.id.root);
		editor = (RelativeLayout) findViewById(R.id.editor);
		// Hidden until page 1 is selected with at least one download entry.
		editor.setVisibility(RelativeLayout.GONE);
		dbHelper = new DBHelper(this);
		// gameList is still null here because initGmaeData runs next; the list reaches this
		// fragment later through message 100.
		gameFragment = MyGameFragment.getInstanceint(0, gameList);
		initGmaeData();
		downingInfos = new ArrayList<AppInfo>();
		downInfos = new ArrayList<AppInfo>();
		// initData needs dbHelper and both lists from the lines above, and runs before the manage
		// fragment is built so the lists passed to it already hold the database records.
		initData();
		gameManageFragment = MyGameManageFragment.getInstanceint(1, downingInfos, downInfos);
		arrayList = (ArrayList<UpdateBean.UpdateItemBean>) ((LOLApplication) getApplication()).getUpdateDataSource();
		gameUpdataFragment = MyGameUpdataFragment.getInstanceint(2, arrayList);
		pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		Intent intent = getIntent();
		// Starting page, 0 when the intent has no extra; it also indexes the header tabs, so it
		// must be below their count.
		final int tag = intent.getIntExtra("tag", 0);

		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		editor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (gameManageFragment != null) {
					// Each click alternates between showing and hiding the editor in the manage
					// fragment.
					if (flag == false) {
						gameManageFragment.showEditor();
						flag = true;
					} else if (flag == true) {
						flag = false;
						gameManageFragment.hideEditor();

					}
				}
			}
		});
		TextView t = (TextView) findViewById(R.id.title);
		t.setText("游戏管理");
		final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
		// Tabs are matched to pages by child index: the tab at index i opens page i.
		final int count = headlayout.getChildCount();
		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Each tab is a RelativeLayout whose child 0 is the icon and child 1 the
					// label.
					ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
					iv.setSelected(true);
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(1);
					tv.setTextColor(getResources().getColor(R.color.text));
					for (int i = 0; i < count; i++) {
						// Tabs are told apart by view id, so each needs a distinct id; every other
						// tab is dimmed, and reaching the clicked one moves the pager to its
						// index, which then runs onPageSelected.
						if (v.getId() != headlayout.getChildAt(i).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
							TextView t = (TextView) rel.getChildAt(1);
							t.setTextColor(Color.parseColor("#666666"));
							((RelativeLayout) headlayout.getChildAt(i)).getChildAt(0).setSelected(false);

						} else {
							viewPager.setCurrentItem(i);
						}
					}
				}
			});
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					hideEditor();
					// Page 0 retries loading when its fragment still has no list.
					if (gameFragment.allList == null) {
						initGmaeData();
					}
				} else if (position == 1) {
					// The isreceiver flags stop a receiver from being registered twice or
					// unregistered while not registered, so only the visible page's fragment hears
					// download broadcasts.
					if ((gameUpdataFragment.isreceiver) && (gameUpdataFragment != null)) {
						activity.unregisterReceiver(gameUpdataFragment.receiver);
						gameUpdataFragment.isreceiver = false;
					}
					if ((!gameManageFragment.isreceiver) && (gameManageFragment != null)) {
						activity.registerReceiver(gameManageFragment.receiver, filter);
						gameManageFragment.isreceiver = true;
					}
					// Lists are reread on every visit; the editor shows when either list has
					// entries, e.g. 0 downloading and 2 finished still shows it.
					initData();
					if (((downInfos != null) && (downInfos.size() > 0)) || ((downingInfos != null) && (downingInfos.size() > 0))) {
						showEditor();
					}
				} else if (position == 2) {
					hideEditor();
					if ((gameManageFragment.isreceiver) && (gameManageFragment != null)) {
						activity.unregisterReceiver(gameManageFragment.receiver);
						gameManageFragment.isreceiver = false;
					}
					if ((!gameUpdataFragment.isreceiver) && (gameUpdataFragment != null)) {
						activity.registerReceiver(gameUpdataFragment.receiver, filter);
						gameUpdataFragment.isreceiver = true;
					}
					// The update list is reread from the application on each visit to page 2.
					arrayList = (ArrayList<UpdateBean.UpdateItemBean>) ((LOLApplication) getApplication()).getUpdateDataSource();
					gameUpdataFragment.setArrayList(arrayList);
				}

				// The selected tab gets text size 19 and the text color; the others get size 15
				// and gray.
				for (int i = 0; i < count; i++) {
					RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);

					if (i != position) {
						rel.getChildAt(0).setSelected(false);
						((TextView) rel.getChildAt(1)).setTextSize(15);
						((TextView) rel.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
					} else {
						rel.getChildAt(0).setSelected(true);
						((TextView) rel.getChildAt(1)).setTextSize(19);
						((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// The starting tab is highlighted here by hand, since the listener's restyling runs only
		// when the page actually changes.
		RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(tag);
		rel.getChildAt(0).setSelected(true);
		((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
		viewPager.setCurrentItem(tag);
	}

	/**
	 * Uses the application's game list when present and posts message 100 at once; otherwise
	 * fetches on a new thread, parses the JSON into UpdateBean, posts 100, and stores the raw
	 * response in the cache table under key 100. Empty or unparseable responses are only logged
	 * and leave gameList null.
	 */
	private void initGmaeData() {
		gameList = (ArrayList<UpdateBean.UpdateItemBean>) ((LOLApplication) getApplication()).getMygameDataSource();
		if (gameList == null) {
			new Thread() {
				public void run() {
					try {
						String data = DataSourceUtil.httpOperation(ManageActivity.this, "http://api.example/app/CheckExist");
						if ((data != null) && (!data.equals(""))) {
							LogUtil.e("--------gameoperation response data is:" + (data));
							try {
								Gson gson = new Gson();
								UpdateBean bean = gson.fromJson(data, UpdateBean.class);
								gameList = (ArrayList<UpdateBean.UpdateItemBean>) bean.getList();
								// The list goes to the UI before the cache write, so a failing
								// addCache, caught by the outer catch, does not hold back the
								// page.
								handler.sendEmptyMessage(100);
								DataSourceCacheDao.addCache(new DBHelper(ManageActivity.this), 100, data);
							} catch (JsonSyntaxException e) {
								e.printStackTrace();
							}
						} else {
							LogUtil.e("--------gameoperation response data is null");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		} else {
			handler.sendEmptyMessage(100);
		}
	}

	/**
	 * Same request as the network branch of initGmaeData, but unconditional, so each resume
	 * replaces gameList with the server's copy when the request succeeds.
	 */
	private void refreshGame() {
		new Thread() {
			public void run() {
				try {
					String data = DataSourceUtil.httpOperation(ManageActivity.this, "http://api.example/app/CheckExist");
					if ((data != null) && (!data.equals(""))) {
						LogUtil.e("--------gameoperation response data is:" + (data));
						try {
							Gson gson = new Gson();
							UpdateBean bean = gson.fromJson(data, UpdateBean.class);
							gameList = (ArrayList<UpdateBean.UpdateItemBean>) bean.getList();
							handler.sendEmptyMessage(100);
							DataSourceCacheDao.addCache(new DBHelper(ManageActivity.this), 100, data);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					} else {
						LogUtil.e("--------gameoperation response data is null");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Rebuilds downingInfos and downInfos in place, so the fragment holding those references sees
	 * the new entries.
	 */
	public void initData() {

		// Unfinished download records; their stored state is overridden by the live task queues
		// below.
		ArrayList<DownLoadSaveInfo> dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getRecordList(dbHelper);
		downingInfos.clear();
		if ((dbdowning != null) && (dbdowning.size() > 0)) {
			for (int i = 0; i < dbdowning.size(); i++) {
				DownLoadSaveInfo ds = dbdowning.get(i);
				if ((ds.getUrl() != null) && (!ds.getUrl().equals(""))) {
					// The checks run in the order waiting, paused, downloading, so a URL found in
					// several queues keeps the last match, e.g. queued and downloading ends as
					// downloading.
					if (DownLoadUtils.isInTaskQueue(ds.getUrl())) {
						ds.setState(Constans.FLAG_WAITING);
					}
					if (DownLoadUtils.isInPauseTask(ds.getUrl())) {
						ds.setState(Constans.FLAG_DOWNLOADPAUSE);
					}
					if (DownLoadUtils.isIndownloadingTask(ds.getUrl())) {
						ds.setState(Constans.FLAG_DOWNLOADING);
					}
				}
				AppInfo appInfo = new AppInfo();
				appInfo.setId(ds.getId());
				appInfo.setPackagename(ds.getPackagename());
				appInfo.setState(ds.getState());
				appInfo.setGame_url(ds.getUrl());
				appInfo.setThumb(ds.getIcon());
				appInfo.setSize(StorageUtils.size(ds.getTotalsize()));
				appInfo.setName(ds.getAppname());
				downingInfos.add(appInfo);
			}
		}
		ArrayList<DownLoadSaveInfo> dbdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao.getFinishList(dbHelper);
		// Finished records pass through verifyDatas first; a null result leaves the finished list
		// empty.
		ArrayList<AppInfo> verified = PreferenceUtil.verifyDatas(this, dbdown);
		downInfos.clear();
		if (verified != null) {
			downInfos.addAll(verified);
		}
	}

	@Override
	protected void onResume() {
		// This also runs on the first resume, so on first launch it runs alongside the request
		// started by initGmaeData in onCreate.
		refreshGame();
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Unregisters whichever fragment receiver page changes left registered.
		if ((gameManageFragment.isreceiver) && (gameManageFragment != null)) {
			activity.unregisterReceiver(gameManageFragment.receiver);
		}
		if ((gameUpdataFragment.isreceiver) && (gameUpdataFragment != null)) {
			activity.unregisterReceiver(gameUpdataFragment.receiver);
		}
		super.onDestroy();
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}

	/**
	 * Pages in fixed order: games, downloads, updates; it must be built after all three fragments
	 * exist, since it reads the activity's fields.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			if ((mFragments == null) || (mFragments.size() == 0)) {
				mFragments.add(gameFragment);
				mFragments.add(gameManageFragment);
				mFragments.add(gameUpdataFragment);
			} else {
				pagerAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

	/**
	 * Index of the visible page, 0 to 2.
	 */
	public int getCurrent() {
		return viewPager.getCurrentItem();
	}

	public void showEditor() {
		if (editor != null) {
			editor.setVisibility(RelativeLayout.VISIBLE);
		}
	}

	public void hideEditor() {
		if (editor != null) {
			editor.setVisibility(RelativeLayout.GONE);
		}
	}
}
