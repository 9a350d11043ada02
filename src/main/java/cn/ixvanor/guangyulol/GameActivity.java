/*
 * Hosts three tab pages in a ViewPager and keeps a row of header tabs in sync with it in both
 * directions: tapping a tab moves the pager, and selecting a page restyles the tabs. The intent
 * extra "tag" picks the starting page, and an editor button opens ManageActivity. Back presses are
 * offered first to the fragment registered through setSelectedFragment, then to the fragment back
 * stack, or return the pager to the first page. Connections are resumed in onResume and shut down
 * in onDestroy.
 */
package cn.ixvanor.guangyulol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.fragment.MustPlayFragment;
import cn.ixvanor.guangyulol.fragment.RankFragment;
import cn.ixvanor.guangyulol.fragment.RecommendFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

public class GameActivity extends BaseActivity implements BaseFragment.BackHandledInterface{

	Activity activity;
	DBHelper dbHelper;
	Button num;
	private ViewPager viewPager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		// Starting page index, 0 when absent; applied only after the adapter is set.
		int tag = getIntent().getIntExtra("tag", 0);
		DownLoadUtils.startService(this);
		activity = this;
		dbHelper = new DBHelper(activity);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		final LinearLayout headlayout = (LinearLayout) findViewById(R.id.headlayout);
		findViewById(R.id.editor).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ManageActivity.class);
				startActivity(intent);
			}});

		final RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		TextView title=(TextView) findViewById(R.id.title);
		title.setText("精品游戏");
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
	        // Each header child must be a RelativeLayout with an image at index 0 and a text at
	        // index 1; the first tab is highlighted by hand because page 0 fires no selection
	        // event at start.
	        final int count = headlayout.getChildCount();
		((RelativeLayout) headlayout.getChildAt(0)).getChildAt(0).setSelected(true);
		((TextView) ((RelativeLayout)headlayout.getChildAt(0)).getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
		((TextView) ((RelativeLayout)headlayout.getChildAt(0)).getChildAt(1)).setTextSize(17);
		for(int i=0; i<count; i++) {
			final RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(i);
			rel.setClickable(true);
			// Highlights the tapped tab, greys the rest, and moves the pager to the index whose
			// child id matches, so child ids must differ.
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
					iv.setSelected(true);
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(1);
					tv.setTextColor(getResources().getColor(R.color.text));
					
					for(int j=0;j<count; j++) {
						if(v.getId()!=headlayout.getChildAt(j).getId()) {
							RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(j);
							((TextView) rel.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
							((RelativeLayout)headlayout.getChildAt(j)).getChildAt(0).setSelected(false);
						} else {
							viewPager.setCurrentItem(j);
						}
					}
				}
			});
		}
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// 监听ViewPager的滑动，来改变Indicator游标所在的位置
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Selected page gets a selected image, 17sp and the highlight color; the others
				// get 16sp and #666666, e.g. position 2 highlights only the third tab.
				for(int j=0; j<count; j++) {
					RelativeLayout rel = (RelativeLayout)headlayout.getChildAt(j);
					if(j!=position) {
						rel.getChildAt(0).setSelected(false);
						((TextView) rel.getChildAt(1)).setTextSize(16);
						((TextView) rel.getChildAt(1)).setTextColor(Color.parseColor("#666666"));
					} else {
						rel.getChildAt(0).setSelected(true);
						((TextView) rel.getChildAt(1)).setTextSize(17);
						((TextView) rel.getChildAt(1)).setTextColor(getResources().getColor(R.color.text));
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		// A nonzero tag fires onPageSelected, which moves the header highlight to that tab.
		viewPager.setCurrentItem(tag);
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}
	
	/**
	 * Holds the three fragments obtained once from their getInstance methods; getItem returns them
	 * by position.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter
	{
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
			mFragments.add(RecommendFragment.getInstance());
			mFragments.add(RankFragment.getInstance());
			mFragments.add(MustPlayFragment.getInstance());
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments.get(position);
		}
	}
	/**
	 * Set by fragments through BackHandledInterface and consulted first in onBackPressed.
	 */
	private BaseFragment mBaseFragmentt;
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		mBaseFragmentt = selectedFragment;
	}
	
	/**
	 * On page 0 the activity finishes; on pages 1 to 3 the current fragment may consume Back, else
	 * a non-empty back stack is popped by the default handler, else the pager returns to page 0,
	 * e.g. page 2 with an empty stack goes to page 0.
	 */
	@Override
	public void onBackPressed() {
		if(viewPager.getCurrentItem() == 0) {
			finish();
		} else if(viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() < 4) {
			if (mBaseFragmentt == null || !mBaseFragmentt.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
					super.onBackPressed();
				} else {
					viewPager.setCurrentItem(0);
				}
			}
		} else {
			if (mBaseFragmentt == null || !mBaseFragmentt.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					getSupportFragmentManager().popBackStack();					
				}
			}
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		AsyncHttpRunner.resumeConnection();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		// Connections are shut down before the activity is torn down; onResume turns them back on.
		AsyncHttpRunner.shutdownConnection();
		super.onDestroy();
	}
}
