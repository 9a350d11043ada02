/*
 * Hosts four pages in a BanViewPager and keeps a bottom tab bar in step with them: selecting a
 * page highlights the matching tab, and tapping a tab selects its page. Each tab is a
 * RelativeLayout whose child 0 is the icon and child 1 the label, and tab i maps to page i.
 * Fragments report themselves through setSelectedFragment, so onBackPressed can offer a back press
 * to the current fragment before popping the stack, returning to the first page or exiting.
 * Startup also syncs feedback, starts push and runs an update check through their SDKs.
 */
package cn.ixvanor.guangyulol;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.fragment.CaredFragment;
import cn.ixvanor.guangyulol.fragment.FindFragment;
import cn.ixvanor.guangyulol.fragment.InformationFragment;
import cn.ixvanor.guangyulol.fragment.MineFragment;
import cn.ixvanor.guangyulol.view.BanViewPager;
import cn.ixvanor.guangyulol.xz.R;

import com.igexin.sdk.PushManager;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		BaseFragment.BackHandledInterface {
	Activity activity;
	BanViewPager viewPager;
	private BaseFragment mBaseFragment;
	DBHelper dbHelper;
	ArrayList<DownLoadSaveInfo> dbdowning;
	List<UpdateBean.UpdateItemBean> updataList;
	ImageView redpoint;
	/**
	 * Time of the last "press again to exit" prompt; starting at 0 means the first back press on
	 * page 0 always prompts.
	 */
	long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		activity = this;
		dbHelper = new DBHelper(activity);
		redpoint = (ImageView) findViewById(R.id.redpoint);
		viewPager = ((BanViewPager) findViewById(R.id.viewPager));
		viewPager.setAdapter(new MyPagerAdapter(this.getSupportFragmentManager()));
		final LinearLayout floorlayout = (LinearLayout) findViewById(R.id.floorlayout);
		// Captured once as final for the listeners below, so the tab bar's child count must not
		// change after this point.
		final int count = floorlayout.getChildCount();
		// Alpha 230 out of 255 makes the bar's background slightly translucent.
		floorlayout.getBackground().setAlpha(230);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each pass clears every tab except the one at position, so exactly one tab is
				// highlighted afterwards.
				for (int j = 0; j < count; j++) {
					RelativeLayout rel = (RelativeLayout) floorlayout
							.getChildAt(j);
					if (j != position) {
						rel.getChildAt(0).setSelected(false);
						((TextView) rel.getChildAt(1)).setTextColor(Color
								.parseColor("#666666"));
					} else {
						rel.getChildAt(0).setSelected(true);
						((TextView) rel.getChildAt(1)).setTextColor(getResources()
								.getColor(R.color.text));
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Tab 0 is highlighted by hand because the page listener only reacts to page changes, not
		// to the initial page.
		RelativeLayout layout = (RelativeLayout) floorlayout.getChildAt(0);
		layout.getChildAt(0).setSelected(true);
		((TextView) layout.getChildAt(1)).setTextColor(getResources()
				.getColor(R.color.text));
		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) floorlayout.getChildAt(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) ((RelativeLayout) v).getChildAt(0);
					iv.setSelected(true);
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(1);
					tv.setTextColor(getResources().getColor(R.color.text));
					for (int j = 0; j < count; j++) {
						// Tabs are matched by view id, so each child of the tab bar needs a
						// distinct id; the matching index becomes the page to show.
						if (v.getId() != floorlayout.getChildAt(j).getId()) {
							RelativeLayout rel = (RelativeLayout) floorlayout
									.getChildAt(j);
							((TextView) rel.getChildAt(1)).setTextColor(Color
									.parseColor("#666666"));
							((RelativeLayout) floorlayout.getChildAt(j))
									.getChildAt(0).setSelected(false);
						} else {
							// Changing the page also fires onPageSelected, which applies the same
							// highlighting again.
							viewPager.setCurrentItem(j);
						}
					}
				}
			});
		}
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
		PushManager.getInstance().initialize(getApplicationContext());
		UmengUpdateAgent.update(this);
	}

	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			// Insertion order fixes the page indices, and onBackPressed treats index 0
			// (CaredFragment) as the home page.
			mFragments.add(CaredFragment.getInstance());
			mFragments.add(InformationFragment.getInstance());
			mFragments.add(FindFragment.getInstance());
			mFragments.add(MineFragment.getInstance());
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances; FragmentPagerAdapter calls getItem only when it has
			// no fragment for that position yet.
			return this.mFragments.get(position);
		}

	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		// Called by fragments so that onBackPressed knows which one to consult first.
		this.mBaseFragment = selectedFragment;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		if (viewPager.getCurrentItem() == 0) {
			// A fragment returning true from onBackPressed asks for the back stack to be popped
			// here.
			if (mBaseFragment != null && mBaseFragment.onBackPressed()) {
				getSupportFragmentManager().popBackStack();
			} else if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				this.finish();
				// Ends the whole process after finishing the activity, not just this screen.
				System.exit(0);
			}
		} else if (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() < 4) {
			if (mBaseFragment == null || !mBaseFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
					super.onBackPressed();
				} else {
					viewPager.setCurrentItem(0);
				}
			}
		} else {
			if (mBaseFragment == null || !mBaseFragment.onBackPressed()) {
				if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
					super.onBackPressed();
				} else {
					getSupportFragmentManager().popBackStack();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void judgePoint() {
		// Only shows the red dot; nothing in this class hides it again.
		if (redpoint.getVisibility() != View.VISIBLE)
			redpoint.setVisibility(View.VISIBLE);
	}
}
