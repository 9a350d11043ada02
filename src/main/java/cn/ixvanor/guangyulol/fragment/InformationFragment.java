/*
 * Hosts five child tabs in a ViewPager and keeps a header row of tab entries in step with it. Each
 * header entry is a RelativeLayout whose first child is a label and second an indicator image. The
 * selected entry gets the text color, size 17 and a selected indicator; the others get text2, size
 * 15 and no selection. Tapping an entry restyles the row and moves the pager, while swiping
 * restyles it through onPageSelected. The title icon starts GameActivity.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameActivity;
import cn.ixvanor.guangyulol.fragment.information.ImageFragment;
import cn.ixvanor.guangyulol.fragment.information.MatchFragment;
import cn.ixvanor.guangyulol.fragment.information.NewestFragment;
import cn.ixvanor.guangyulol.fragment.information.StrategyFragment;
import cn.ixvanor.guangyulol.fragment.information.VideoFragment;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class InformationFragment extends BaseFragment {
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static InformationFragment instance;
	private ViewPager viewPager;

	public static InformationFragment getInstance() {
		if (instance == null) {
			instance = new InformationFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.information_fragment, null);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		view.findViewById(R.id.title_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setClass(getActivity(), GameActivity.class);
				startActivity(intent);
			}
		});
		// The child fragment manager ties the tab fragments to this fragment rather than to the
		// activity.
		viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		final LinearLayout headlayout = (LinearLayout) view
				.findViewById(R.id.sliding_title);
		// Header entry i stands for page i, so the loops below index the header and the pager
		// alike.
		final int count = headlayout.getChildCount();
		// The first entry is styled as selected up front, since the pager opens on page 0 and the
		// page listener is only attached further down.
		RelativeLayout layout = (RelativeLayout) headlayout.getChildAt(0);
		((TextView) layout.getChildAt(0)).setTextColor(getResources()
				.getColor(R.color.text));
		((TextView) layout.getChildAt(0)).setTextSize(17);
		layout.getChildAt(1).setSelected(true);
		for (int i = 0; i < count; i++) {
			RelativeLayout rel = (RelativeLayout) headlayout.getChildAt(i);
			// Each entry's view id becomes its index, which the click handler compares to find the
			// tapped entry; any id from the layout is replaced.
			rel.setId(i);
			rel.setClickable(true);
			rel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TextView tv = (TextView) ((RelativeLayout) v).getChildAt(0);
					ImageView iv = (ImageView) ((RelativeLayout) v)
							.getChildAt(1);
					iv.setSelected(true);
					tv.setTextColor(getResources().getColor(R.color.text));
					tv.setTextSize(17);
					for (int j = 0; j < count; j++) {
						// Because ids equal indexes, the entry at j matching the tapped id selects
						// page j, and every other entry is restyled as unselected.
						if (v.getId() != headlayout.getChildAt(j).getId()) {
							RelativeLayout rel = (RelativeLayout) headlayout
									.getChildAt(j);
							((TextView) rel.getChildAt(0))
									.setTextColor(getResources().getColor(
											R.color.text2));
							((TextView) rel.getChildAt(0)).setTextSize(15);
							rel.getChildAt(1).setSelected(false);
						} else {
							// When this changes the page, the pager also calls onPageSelected,
							// which restyles the row again with the same result.
							viewPager.setCurrentItem(j);
						}
					}
				}
			});
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Restyles every entry from the page index alone, so swipes that never touch the
				// header still update it.
				for (int i = 0; i < count; i++) {
					RelativeLayout rel = (RelativeLayout) headlayout
							.getChildAt(i);
					if (i != index) {
						rel.getChildAt(1).setSelected(false);
						((TextView) rel.getChildAt(0))
								.setTextColor(getResources().getColor(
										R.color.text2));
						((TextView) rel.getChildAt(0)).setTextSize(15);
					} else {
						rel.getChildAt(1).setSelected(true);
						((TextView) rel.getChildAt(0))
								.setTextColor(getResources().getColor(
										R.color.text));
						((TextView) rel.getChildAt(0)).setTextSize(17);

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
		return view;

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	/**
	 * Holds the five tab fragments from each tab's getInstance, in page order;
	 * FragmentPagerAdapter calls getItem only for a page whose fragment it has not yet attached.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mFragments.add(NewestFragment.getInstance());
			mFragments.add(VideoFragment.getInstance());
			mFragments.add(MatchFragment.getInstance());
			mFragments.add(StrategyFragment.getInstance());
			mFragments.add(ImageFragment.getInstance());
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return mFragments.get(index);
		}
	}
}
