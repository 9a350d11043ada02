/*
 * Shows a pull-to-refresh list of image news items with an optional promotion row at position 1,
 * fetched through DataSourceUtil for the image information type. onCreateView builds the list, the
 * network panel and the adapter, then initBoutiqueData loads the first page. onRefresh and
 * onLoadMore send the first or last item's id as an anchor with the direction "down" or "up".
 * Network callbacks change the shared outarray and post numbered messages to the handler, which
 * copies outarray into the adapter, ends the list's pull states or shows the slow-network image.
 * The adapter keeps its own copy, so edits to outarray show once a 100 or 102 message calls
 * setArrayList.
 */
package cn.ixvanor.guangyulol.fragment.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.bean.InformationBean;
import cn.ixvanor.guangyulol.bean.InformationBean.Information;
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.GifView;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The XListView listener role routes the list's pull-down and pull-up gestures to onRefresh and
 * onLoadMore.
 */
public class ImageFragment extends BaseFragment implements XListView.IXListViewListener, OnClickListener {
	
	XListView listView;
	boolean isfrist = true;
	InformationBean mInformationBean;
	private static ImageFragment imageFragment;
	static int POINT_SUM = 0;
	static int currentItem = 300;
	ScheduledExecutorService scheduledExecutorService;
	static boolean flag = true;
	/**
	 * Working list that the network callbacks edit in place; the adapter sees it only through a
	 * copy.
	 */
	ArrayList<Information> outarray;
	BoutiqueAdapter listAdapter;
	RelativeLayout refresh;
	RadioGroup rGroup;
	View netview;
	TextView tv_1, tv_2, tv_3;
	ImageView image_1,image_2,image_3;
	/**
	 * Keeps one instance in a static field, created on the first call; later calls return that
	 * same object.
	 */
	public static ImageFragment getInstance() {
		if (imageFragment == null) {
			imageFragment = new ImageFragment();
			return imageFragment;
		} else {
			return imageFragment;
		}

	}

	int tag = 0;

	/**
	 * Codes: 99 runs initLayout, 100 hides the network panel and shows outarray, 102 shows
	 * outarray and ends both pull states, 908 ends them, 909 also disables load-more, 999 redraws
	 * rows, 987 shows the slow-network image, 988 ends the pull states after a failed request, and
	 * 101 does nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 99) {
				initLayout();
			} else if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
					// The copy into the adapter sits inside the netview check, so without a
					// network panel this message leaves the list unchanged.
					if(listAdapter != null)
					listAdapter.setArrayList(outarray);
				}
			}else if(msg.what == 101){
				
			}else if(msg.what == 102){
				if(listAdapter !=null){
					listAdapter.setArrayList(outarray);
				}
				if(listView != null){
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}else if(msg.what == 908){
				if(listView != null){
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}else if(msg.what == 909){
				if(listView != null){
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
				}
			}else if(msg.what == 999){
				if(listView != null && listAdapter != null){
					listAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == 987){
				AsyncHttpRunner.resumeConnection();
				// Replaces the loading animation with the slow-network image; tapping that image
				// starts the first load again.
				netImage.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				netGif.setVisibility(View.GONE);
			}else if (msg.what == 988) {
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();

			}
		}
	};

	/**
	 * Stores a ready bean and posts its items through initView; a bean set before onCreateView
	 * also makes initBoutiqueData skip the request.
	 */
	public void setInformationBean(InformationBean mInformationBean) {
		this.mInformationBean = mInformationBean;
		initView();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup container1 = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.image_information_fragment), null);
		listView = (XListView) container1.findViewById(R.id.inf_list);
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview = container1.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		netGif = (GifView) netview.findViewById(R.id.netGif);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		netImage.setClickable(true);
		// Registered here and unregistered in onDestroyView, so each created view holds one
		// registration.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		// Retry: shows the loading animation again and repeats the first-page load.
		netImage.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				netImage.setVisibility(View.GONE);
				netGif.setVisibility(View.VISIBLE);
				initBoutiqueData();
			}
		});
		outarray = new ArrayList<Information>();
		// The adapter starts from a copy of the empty list; refreshView then shows items from a
		// bean that was set earlier.
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		refreshView();
		initBoutiqueData();
		return container1;
	}

	/**
	 * Reuses a bean that is already present; otherwise requests the first page with empty
	 * direction and anchor, and a failure posts 987.
	 */
	private void initBoutiqueData() {
		if (mInformationBean != null) {
			initView();
		} else {
			DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=10", DBHelper.INFORMATION_TYPE_IMAGE, "", "", new DataSourceListener() {
				@Override
				public void onInformationBean(InformationBean informationBean) {
					mInformationBean = informationBean;
					initView();
					super.onInformationBean(informationBean);
				}

				@Override
				public void onException(Exception e) {
					Message msg = new Message();
					msg.what = 987;
					handler.sendMessage(msg);
					super.onException(e);
				}
			});
		}
	}

	protected void initLayout() {
	}

	/**
	 * Takes items and the promotion entry from the bean and posts 100; a bean with null data posts
	 * nothing, while a missing bean posts 987.
	 */
	protected void initView() {

		if (mInformationBean != null) {
			// outarray now refers to the bean's data list itself, so later refresh and load-more
			// edits change that list.
			outarray = (ArrayList<Information>) mInformationBean.data;
			tuiguang = mInformationBean.getTuiguang();
			if (outarray != null) {
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
			}

		} else {
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Unlike initView it updates netview and the adapter directly instead of posting a message, so
	 * onCreateView must have built them first.
	 */
	protected void refreshView() {

		if (mInformationBean != null) {
			outarray = (ArrayList<Information>) mInformationBean.getData();
			if (outarray != null) {
				netview.setVisibility(View.GONE);
				listAdapter.setArrayList(outarray);
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	class BoutiqueAdapter extends BaseAdapter implements OnClickListener {

		ArrayList<Information> arrayList;
		Activity activity;

		public ArrayList<Information> getArrayList() {
			return arrayList;
		}

		public void setArrayList(ArrayList<Information> arrayList) {
			// A shallow copy: later adds to outarray stay out of the adapter until this runs
			// again, while the Information objects are shared.
			this.arrayList = (ArrayList<Information>) arrayList.clone();
			this.notifyDataSetChanged();
		}

		public BoutiqueAdapter(Activity activity, ArrayList<Information> arrayList) {
			this.arrayList = (ArrayList<Information>) arrayList.clone();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arrayList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Position 1 shows the promotion entry, when the feed has one
			int p = position;
			if (p == 1 && tuiguang != null) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep the promotion layout and the item layout in separate recycling
			// pools.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// With no activity the given convertView is returned unchanged.
			if (activity != null) {

				ViewHolder holder = null;
				SpecialHolder sholder = null;
				// A recycled view always comes from the same type's pool, so the tag cast below
				// matches the holder kind.
				int type = getItemViewType(position);
				if (convertView == null) {
					if (type == 1) {
						sholder = new SpecialHolder();
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tuiguang_list_item, null);
						sholder.root = (RelativeLayout) convertView.findViewById(R.id.root);
						sholder.image = (ImageView) convertView.findViewById(R.id.image);
						sholder.title = (TextView) convertView.findViewById(R.id.title);
						sholder.name = (TextView) convertView.findViewById(R.id.name);
						convertView.setTag(sholder);
					} else {
						holder = new ViewHolder();
						convertView = LayoutInflater.from(activity).inflate(R.layout.lol_list_item, null);
						holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
						holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
						holder.cover_name = (TextView) convertView.findViewById(R.id.cover_name);
						holder.cover_time = (TextView) convertView.findViewById(R.id.cover_time);
						holder.cover_date = (TextView) convertView.findViewById(R.id.cover_date);
						holder.play_video = (ImageView) convertView.findViewById(R.id.play_video);
						convertView.setTag(holder);
						
					}
				} else {
					if (type == 1) {
						sholder = (SpecialHolder) convertView.getTag();
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
				}
				if (type == 1) {
					sholder.title.setText(tuiguang.getTitle());
					
					if(sholder.root!=null){
						sholder.root.setBackgroundResource(R.drawable.list_bg_color);
						sholder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Opens the promotion url with type 2 and the label shown on the
								// row.
								setbundle(tuiguang.getUrl(), 2, "推广");
							}
						});
					}
					sholder.root.setBackgroundResource(R.drawable.list_bg_color);
					try {
						// An OutOfMemoryError while loading is caught so the row is still
						// returned, without its picture.
						imageLoader.displayImage(tuiguang.getImage(), sholder.image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					sholder.name.setText("推广");
				} else {
					// The play icon is made visible for type 1 items that have a non-empty image;
					// this branch sets no other visibility.
					if (arrayList.get(position).getType() == 1 && arrayList.get(position).getImage() != null && !"".equals(arrayList.get(position).getImage())) {
						holder.play_video.setVisibility(View.VISIBLE);
					}
					holder.cover_name.setText(arrayList.get(position).getTitle());
					if(holder.root!=null){
						// The row's tag holds its item so the click listener reads the clicked
						// item back from the view.
						holder.root.setTag(arrayList.get(position));
						holder.root.setBackgroundResource(R.drawable.list_bg_color);
						holder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Information inf=(Information) arg0.getTag();
								setbundle(inf.getUrl(), inf.getType(), "美图");
							}
						});
					}
					
					// The time is split at the first '|' into date and clock parts. For "A-B-C|T",
					// when "A-B-C" equals the first element of Util.getDate() the row shows "今天"
					// and "T"; otherwise the date splits at '-' and the row shows "B-C" and "T".
					String[] splits = arrayList.get(position).getTime().split("\\|", 2);
					String[] times = Util.getDate();
					if (times.length > 0 && splits.length > 0) {
						if (splits[0].equals(times[0])) {
							holder.cover_date.setText("今天");
							holder.cover_time.setText(splits[1]);

						} else {
							String[] split = splits[0].split("-", 3);
							holder.cover_date.setText(split[1] + "-" + split[2]);
							holder.cover_time.setText(splits[1]);
						}
					}
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					try {
						imageLoader.displayImage(arrayList.get(position).getImage(), holder.cover_image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here; onStop and onDestroyView shut it down.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		// onStop runs earlier and already called shutdown; a repeated shutdown has no further
		// effect on an ExecutorService.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// Only clears the first-resume flag; no data is reloaded on resume.
		if (isfrist) {
			isfrist = false;
		} 
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	long oldtime = 0;
	long nowtime = 0;
	class SpecialHolder {
		TextView title;
		ImageView image;
		TextView name;
		public RelativeLayout root;
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	@Override
	public void onRefresh() {
		int id = 0;
		if(outarray != null && outarray.size() > 0){
			// The first item's id is the anchor for "down" requests. With an empty list nothing is
			// requested and the pull ends.
			id = outarray.get(0).getId();
			DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=10", DBHelper.INFORMATION_TYPE_IMAGE,
					"down", id + "", new DataSourceListener() {

						@Override
						public void onInformationBean(InformationBean informationBean) {

							// A null bean is handled like an empty result and posts 908.
							ArrayList<InformationBean.Information> array = informationBean == null ? null
									: (ArrayList<InformationBean.Information>) informationBean.getData();
							if (array != null && array.size() > 0){
								// New items go to the top while the item at index 3 keeps its place
								Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
								// Inserting at index 0 from the last fetched item backward keeps
								// the fetched order at the top. Example: outarray [a,b,c,d,e] and
								// fetched [x,y]: d is removed giving [a,b,c,e], the loop gives
								// [x,y,a,b,c,e], and d goes back at index 3, giving
								// [x,y,a,d,b,c,e].
								for (int i = 0; i < array.size(); i++) {
									outarray.add(0, array.get(array.size()-1-i));
								}
								if (temp != null) {
									outarray.add(3, temp);
								}
								Message message = new Message();
								message.what = 102;
								// The list is updated and the pull indicator stopped after 1500
								// milliseconds.
								handler.sendMessageDelayed(message, 1500);
							}else{
								Message message = new Message();
								message.what = 908;
								handler.sendMessageDelayed(message, 1500);
							}

							super.onInformationBean(informationBean);
						}

						@Override
						public void onException(Exception e) {
							Message msg = new Message();
							// 988 resumes the connection and ends both pull states.
							msg.what = 988;
							handler.sendMessage(msg);
							super.onException(e);
						}
					});
		} else {
			// Nothing to refresh from: the pull ends here.
			handler.sendEmptyMessage(908);
		}
	}

	@Override
	public void onLoadMore() {
		int id = 0;
		if(outarray != null && outarray.size() > 0){
			id = outarray.size() - 1;
			id = outarray.get(id).getId();
		}
		DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=10", DBHelper.INFORMATION_TYPE_IMAGE, "up", id + "",
				new DataSourceListener() {

					@Override
					public void onInformationBean(InformationBean informationBean) {
						if (informationBean != null) {
							ArrayList<InformationBean.Information> array = (ArrayList<InformationBean.Information>) informationBean.getData();
							// A null bean or null data posts no message.
							if (array != null) {
								Message message = new Message();
								if (array.size() > 0) {
									// Fetched items are appended in the order received.
									for (int i = 0; i < array.size(); i++) {
										outarray.add(array.get(i));
									}
									message.what = 102;
								} else {
									message.what = 908;
									
								}
								// Both outcomes use the same 1500 millisecond delay as onRefresh.
								handler.sendMessageDelayed(message, 1500);
							}
						}
						super.onInformationBean(informationBean);
					}

					@Override
					public void onException(Exception e) {
						Message msg = new Message();
						msg.what = 988;
						handler.sendMessage(msg);
						super.onException(e);
					}
				});
	}

	/**
	 * Scroller whose scrolls all take mDuration milliseconds, 1500 unless setmDuration changes it,
	 * whatever duration the caller passes.
	 */
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500;

		public FixedSpeedScroller(Context context) {
			super(context);
		}

		public FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}
		

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		/**
		 * Affects only scrolls started after the call.
		 */
		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	MyReceiver mReceiver;

	/**
	 * Promotion entry from the current bean; while it is null no row uses the promotion layout.
	 */
	private InformationBean.Tuiguang tuiguang;

	public class ViewHolder {
		public RelativeLayout root;
		public ImageView cover_image;
		public TextView cover_name;
		public TextView cover_time;
		public TextView cover_date;
		public ImageView play_video;
	}
	ImageView netImage;
	private GifView netGif;
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	/**
	 * Reads a Recommand from the clicked view's tag and ignores views without one; type 1 opens
	 * GameInfoActivity with the url parsed as an integer game id.
	 */
	private OnClickListener MyClickListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Recommand temp = (Recommand) v.getTag();
				Intent intent = new Intent();
				if (temp.getType() == 1) {
					intent.setClass(getActivity(), GameInfoActivity.class);
					// Integer.parseInt throws NumberFormatException when the url is not a plain
					// integer.
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
				} else if(temp.getType() == 2) {
					
				}
				getActivity().startActivity(intent);
			}
		}
	};
}
