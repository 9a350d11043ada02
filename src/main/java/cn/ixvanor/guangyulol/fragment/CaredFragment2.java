/*
 * Builds a list screen whose header is an endless-looking image carousel. onCreateView fills two
 * in-memory lists, inflates the layout, wires a button that swaps in AddCaredFragment, and
 * attaches the carousel header above 15 plain rows. The carousel adapter reports Integer.MAX_VALUE
 * pages and maps each page to an image URL by taking the position modulo the URL count. Touch and
 * page-change listeners write the static flag and currentItem, which ScrollTask reads and advances
 * while holding a lock on the pager. One shared instance is handed out by getInstance.
 */
package cn.ixvanor.guangyulol.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.ShufflingBean;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

public class CaredFragment2 extends BaseFragment {
	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static CaredFragment2 instance;
	private ImageView addCared;

	private List<String> infos;

	ViewPager imagePager;
	MyImagePagerAdapter imagePagerAdapter;

	ScheduledExecutorService scheduledExecutorService;
	static int POINT_SUM = 0;
	/**
	 * Static, so every instance shares it; onPageSelected overwrites it with the shown page and
	 * ScrollTask adds one to it while flag is true.
	 */
	static int currentItem = 300;
	ScrollTask scrollTask;
	/**
	 * Static auto-scroll switch shared by every instance: cleared on touch-down or when a drag
	 * starts, set again on touch-up.
	 */
	static boolean flag = true;

	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	ImageView image_classify;
	ImageView image_crack;
	ImageView image_newgame;
	ImageView image_ranking;
	XListView listView;
	ImageView netImage;
	View netview;
	RadioGroup rGroup;
	RelativeLayout refresh;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	ArrayList<String> viewList;
	long oldtime = 0L;
	long nowtime = 0L;
	int tag = 0;
	boolean isfrist = true;

	public static final CaredFragment2 getInstance() {
		if (instance == null) {
			instance = new CaredFragment2();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both lists are rebuilt on each view creation, so earlier contents are dropped; infos
		// receives the strings "1" through "15", giving the list 15 rows under the header.
		viewList = new ArrayList<String>();
		infos = new ArrayList<String>();
		viewList.add("http://m.gamesite.example/act/wxhtml5/tuku/tiansha.jpg");
		viewList.add("http://m.gamesite.example/act/wxhtml5/tuku/jiangshidaz.jpg");
		viewList.add("http://m.gamesite.example/act/wxhtml5/tuku/gulong.jpg");
		for (int i = 1; i < 16; i++) {
			infos.add(i + "");
		}

		View view = inflater.inflate(R.layout.cared_fragment, null);
		ListView list = (ListView) view.findViewById(R.id.lv_list);
		addCared = (ImageView) view.findViewById(R.id.addCared);
		// Replaces whatever the root container shows with AddCaredFragment and records the
		// transaction on the back stack, so Back returns here.
		addCared.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = getFragmentManager()
						.beginTransaction();
				ft.replace(R.id.root, new AddCaredFragment());
				ft.addToBackStack(null);
				ft.commit();
			}
		});
		View header = inflater.inflate(R.layout.cared_head, null);
		imagePager = (ViewPager) header.findViewById(R.id.imagepager);

		// 默认预加载的view，来的话直接view中就会有数据
		imagePager.setOffscreenPageLimit(3);
		// Returns false so the pager still gets every event and handles swipes itself; this
		// listener only toggles flag.
		imagePager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int index = event.getAction();
				switch (index) {
				// 按下
				case MotionEvent.ACTION_DOWN:
					flag = false;// 按下flag按下时取消自动滚动
					break;

				case MotionEvent.ACTION_UP:// 抬起
					flag = true;// 自动滚动是打开的
					break;
				}
				return false;
			}
		});
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Stores the selected page in the shared counter that ScrollTask increments.
				currentItem = index;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only ACTION_UP in the touch listener turns auto-scrolling back on.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					flag = false;// 当手指滑动是，取消自动滚动
				}
			}
		});
		imagePagerAdapter = new MyImagePagerAdapter();
		imagePager.setAdapter(imagePagerAdapter);

		// The header goes in before setAdapter, the order ListView requires on older Android
		// releases.
		list.addHeaderView(header);
		list.setAdapter(new MyAdapter(infos));
		return view;
	}

	/**
	 * Caches the four child views of one row so a recycled row skips the findViewById lookups.
	 */
	public class ViewHolder {
		private ImageView cover_image;
		private ImageView cover_cared;
		private TextView cover_name;
		private TextView cover_info;
	}

	public class MyAdapter extends BaseAdapter {
		private List<String> lists;

		public MyAdapter(List<String> lists) {
			this.lists = lists;
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell rows apart.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			// A recycled TextView is not a row of this layout, so it is treated like no recycled
			// view and a fresh row with a new holder is inflated.
			if (convertView == null || convertView instanceof TextView) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.add_cared_item_fragment, null);
				holder.cover_image = (ImageView) convertView
						.findViewById(R.id.cover_image);
				holder.cover_cared = (ImageView) convertView
						.findViewById(R.id.cover_cared);
				holder.cover_name = (TextView) convertView
						.findViewById(R.id.cover_name);
				holder.cover_info = (TextView) convertView
						.findViewById(R.id.cover_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			return convertView;
		}

	}

	/**
	 * Pages appear endless because getCount is Integer.MAX_VALUE; position p shows URL p %
	 * viewList.size(), e.g. position 7 with three URLs shows index 1.
	 */
	class MyImagePagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page view itself is the key object (see isViewFromObject), so it can be removed
			// directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = getActivity().getLayoutInflater().inflate(
					R.layout.cared_item_pager, container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// If viewList is null or empty, or the chosen URL is null, the inflated layout is
			// returned without being added to the container.
			if (viewList != null && viewList.size() > 0) {
				if (viewList.get(position % viewList.size()) != null) {
					try {
						imageLoader.displayImage(viewList.get(position
								% viewList.size()), imageView, options2);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					imageView.setTag(viewList.get(position % viewList.size()));
					imageView.setClickable(true);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Object clickedTag = v.getTag();
							// The tag set above is the URL String, so only a tag later replaced by
							// a ShufflingBean reaches the type checks; otherwise slbBean is null.
							ShufflingBean slbBean = clickedTag instanceof ShufflingBean
									? (ShufflingBean) clickedTag : null;
							Intent intent = new Intent();
							if (slbBean != null) {
								if (slbBean.getType().equals("1")) {

								} else if (slbBean.getType().equals("2")) {

								} else if (slbBean.getType().equals("3")) {

								}
							}
						}
					});
					// Inserted at index 0, so the newest page view comes first among the
					// container's children.
					container.addView(imageLayout, 0);
				}
			}
			return imageLayout;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	// 自动滚动轮播图的任务
	private class ScrollTask implements Runnable {

		@Override
		public void run() {
			// Increments from separate ScrollTask runs are serialized on the pager's lock;
			// onPageSelected writes currentItem without it.
			synchronized (imagePager) {
				if (flag) {
					currentItem++;
				}
			}
		}

	}
}
