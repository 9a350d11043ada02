/*
 * Shows a pull-to-refresh news list loaded through DataSourceUtil, with an optional promoted row
 * at the second position. Data comes either from setInformationBean or from a first fetch started
 * in onCreateView; onRefresh then prepends newer items to outarray and onLoadMore appends older
 * ones. Fetch callbacks never touch views directly: they post message codes to the handler, which
 * hands outarray to BoutiqueAdapter and stops the list's refresh and load-more indicators. The
 * adapter renders two row kinds through ViewHolder and SpecialHolder and sends taps to setbundle.
 * A broadcast receiver and a scheduled executor follow the view lifecycle.
 */
package cn.ixvanor.guangyulol.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MyCaredFragment extends BaseFragment implements XListView.IXListViewListener,
		View.OnClickListener {
	/**
	 * Lazily created shared instance returned by getInstance.
	 */
	private static MyCaredFragment mNewestFragment;
	XListView listView;
	BoutiqueAdapter listAdapter;
	ScheduledExecutorService scheduledExecutorService;
	ImageView image_1, image_2, image_3;
	TextView tv_1, tv_2, tv_3;
	RadioGroup rGroup;
	long oldtime = 0, nowtime = 0;
	int tag = 0;
	boolean isfrist = true;

	/**
	 * Shared across every instance because it is static; nothing in this class reads or writes it.
	 */
	static int currentItem = 300;
	static int POINT_SUM = 0;
	static boolean flag = true;
	MyReceiver mReceiver;
	View netview;
	ImageView netImage;
	RelativeLayout refresh;
	/**
	 * Promoted entry from the feed. When it is non-null, row 1 is drawn from it instead of from
	 * the list.
	 */
	private InformationBean.Tuiguang tuiguang;
	/**
	 * Working list that the refresh and load-more callbacks edit in place. The adapter keeps its
	 * own copy, so edits only show after a 100 or 102 message calls setArrayList.
	 */
	ArrayList<InformationBean.Information> outarray;
	InformationBean mInformationBean;
	/**
	 * Handles taps on views tagged with a Recommand. For type 1 the url is parsed as an int game
	 * id for GameInfoActivity, so a non-numeric url throws NumberFormatException.
	 */
	private View.OnClickListener MyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Recommand temp = (Recommand) v.getTag();
				Intent intent = new Intent();
				if (temp.getType() == 1) {
					intent.setClass(getActivity(), GameInfoActivity.class);
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
				} else {
					temp.getType();
				}
				getActivity().startActivity(intent);
			}
		}
	};
	/**
	 * Returns the same fragment on every call once one exists.
	 */
	public static MyCaredFragment getInstance() {
		if (mNewestFragment == null) {
			mNewestFragment = new MyCaredFragment();
		}
		return mNewestFragment;
	}
	/**
	 * Can be called before the view exists: initView only posts message 100, and the handler skips
	 * the work while netview or listAdapter is still null.
	 */
	public void setInformationBean(InformationBean mInformationBean) {
		this.mInformationBean = mInformationBean;
		initView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root layout's own layout params are not applied.
		final ViewGroup rootview = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.newest_information_fragment), null);
		listView = (XListView) rootview.findViewById(R.id.inf_list);
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview = rootview.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		refresh.setClickable(true);
		// Registered here and unregistered in onDestroyView, so each created view holds exactly
		// one registration.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		// Retry button on the network-error view: it hides itself, shows the loading image and
		// runs the first load again.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initBoutiqueData();
			}
		});
		outarray = new ArrayList<InformationBean.Information>();
		// The adapter starts from a copy of the empty list. refreshView then shows data already
		// held in mInformationBean, and initBoutiqueData fetches it if there is none.
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		refreshView();
		initBoutiqueData();
		return rootview;
	}
	/**
	 * With no bean yet, requests the newest page with an empty direction and id. A failure posts
	 * 987, which shows the retry view.
	 */
	private void initBoutiqueData() {
		if (mInformationBean != null){
			initView();	
		}else{
			DataSourceUtil.getInformationList(activity,"http://lol.newsapp.example/index.php?m=app&a=news&catid=7",DBHelper.INFORMATION_TYPE_NEWS,"","",
					new DataSourceListener(){
						@Override
						public void onInformationBean(
								InformationBean informationBean) {
							if(informationBean != null){
								mInformationBean = informationBean;
								initView();
							}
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
	/**
	 * A null bean means nothing is loaded, so the error view is shown. A bean whose data is null
	 * posts nothing, which leaves the error view as it was.
	 */
	protected void initView(){
		if(mInformationBean != null){
			outarray = (ArrayList<InformationBean.Information>) mInformationBean.data;
			tuiguang = mInformationBean.getTuiguang();
			if (outarray != null) {				
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
			} 
		}else{
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}
	}
	/**
	 * Synchronous version of message 100, run on the UI thread while the view is being built.
	 */
	protected void refreshView() {
		if (mInformationBean != null) {
			outarray = (ArrayList<InformationBean.Information>) mInformationBean.getData();
			if (outarray != null) {
				netview.setVisibility(View.GONE);
				listAdapter.setArrayList(outarray);
			}
		}
	}
	/**
	 * Every list and error-view change goes through here on the main thread. Meanings of the
	 * codes: 100 first data shown, 102 new data after a refresh or load, 908 nothing new, 909 end
	 * of feed with load-more disabled, 999 redraw only, 987 first load failed, 988 refresh or load
	 * failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
					if (listAdapter != null) {
						listAdapter.setArrayList(outarray);
					}
				}
			} else if (msg.what == 102) {
				if (listAdapter != null) {
					listAdapter.setArrayList(outarray);
				}
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			} else if (msg.what == 908) {
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 909) {
				if (listView != null) {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
				}
			} else if (msg.what == 999) {
				if (listView != null) {
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
			} else if (msg.what == 987) {
				// 987 and 988 both call resumeConnection before updating the views.
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}else if (msg.what == 988) {
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here and shut down in both onStop and onDestroyView; no task is scheduled on it
		// in this class.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}
	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver call in onCreateView.
		getActivity().unregisterReceiver(mReceiver);
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		super.onDestroyView();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		
	}
	@Override
	public void onResume() {
		if (isfrist) {
			isfrist = false;
		}
		super.onResume();
	}
	/**
	 * Holds a shallow clone of the list it is given, so later edits to outarray stay hidden until
	 * setArrayList is called again.
	 */
	class BoutiqueAdapter extends BaseAdapter implements View.OnClickListener {
		ArrayList<InformationBean.Information> arrayList;
		Activity activity;
		public  ArrayList<InformationBean.Information> getArrayList() {
			return arrayList;
		}
		public void setArrayList( ArrayList<InformationBean.Information> arrayList) {
			// clone copies only the list, so the Information objects are still shared with
			// outarray.
			this.arrayList = (ArrayList<InformationBean.Information>) arrayList.clone();
			this.notifyDataSetChanged();
		}
		public BoutiqueAdapter(Activity activity, ArrayList<InformationBean.Information> arrayList) {
			this.arrayList = (ArrayList<InformationBean.Information>) arrayList.clone();
			this.activity = activity;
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
			// Every row reports id 0, so the list cannot tell rows apart by id.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			switch (position) {
			case 1:
				// the promotion row, when the feed has one
				return tuiguang != null ? 1 : 0;
			default:
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			// Must match the highest value getItemViewType returns plus one: type 0 is a news row
			// and type 1 is the promoted row.
			return 2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (activity != null) {
				ViewHolder holder = null;
				SpecialHolder sholder = null;
				int type = getItemViewType(position);
				// A recycled convertView already carries the holder for its own type, because the
				// list only passes back views of the type being requested.
				if (convertView == null) {
					if (type == 1) {
						sholder = new SpecialHolder();
						convertView = LayoutInflater.from(getActivity())
								.inflate(R.layout.tuiguang_list_item, null);
						sholder.root = (RelativeLayout) convertView.findViewById(R.id.root);
						sholder.image = (ImageView) convertView.findViewById(R.id.image);
						sholder.title = (TextView) convertView.findViewById(R.id.title);
						sholder.name = (TextView) convertView.findViewById(R.id.name);
						convertView.setTag(sholder);
					} else {
						holder = new ViewHolder();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.lol_list_item, null);
						holder.root = (RelativeLayout) convertView
								.findViewById(R.id.root);
						holder.cover_image = (ImageView) convertView
								.findViewById(R.id.cover_image);
						holder.play_video = (ImageView) convertView
								.findViewById(R.id.play_video);
						holder.cover_name = (TextView) convertView
								.findViewById(R.id.cover_name);
						holder.cover_time = (TextView) convertView
								.findViewById(R.id.cover_time);
						holder.cover_date = (TextView) convertView
								.findViewById(R.id.cover_date);
						convertView.setTag(holder);
					}
				} else {
					if (type == 1) {
						sholder = (SpecialHolder) convertView.getTag();
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
				}
				// The promoted row reads only tuiguang, which is set whenever a row has type 1.
				if (type == 1) {
					sholder.title.setText(tuiguang.getTitle());
					if (sholder.root != null) {
						sholder.root
								.setBackgroundResource(R.drawable.list_bg_color);
						sholder.root.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Promoted rows always open with type 2 and the promotion label,
								// whatever the entry holds.
								setbundle(tuiguang.getUrl(), 2, "推广");
							}
						});
					}
					sholder.root
							.setBackgroundResource(R.drawable.list_bg_color);
					try {
						imageLoader.displayImage(tuiguang.getImage(), sholder.image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					sholder.name.setText("推广");
				} else {
					// Type-0 rows index arrayList by the raw position, so at position 1 with a
					// promoted row the list item at index 1 is not drawn.
					InformationBean.Information information = arrayList
							.get(position);
					// Only type 1 items change the play badge: it is shown when the item has a
					// non-empty image and hidden when it has none.
					if (information.getType() == 1) {
						if (information.getImage() != null
								&& !"".equals(information.getImage())) {
							holder.play_video.setVisibility(View.VISIBLE);
						} else {
							holder.play_video.setVisibility(View.GONE);
						}
					}
					holder.cover_name.setText(information.getTitle());
					if (holder.root != null) {
						// The item goes into the row's tag so the click listener reads the item
						// bound now, not the one bound when the listener was first created.
						holder.root.setTag(information);
						holder.root
								.setBackgroundResource(R.drawable.list_bg_color);
						holder.root.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								InformationBean.Information	information = (InformationBean.Information) v.getTag();
								setbundle(information.getUrl(),
										information.getType(), "最新资讯");
							}
						});
					}
					// The time string is expected to look like "yyyy-MM-dd|HH:mm". The date part
					// is compared with the first element of Util.getDate(). If they match, the row
					// shows the "today" label and the clock part; otherwise it shows month-day,
					// for example "03-14" from "2020-03-14".
					String[] splits = information.getTime().split("\\|", 2);
					String[] times = Util.getDate();
					if (times.length > 0 && splits.length > 0)
						if (splits[0].equals(times[0])) {
							holder.cover_date.setText("今天");
							holder.cover_time.setText(splits[1]);
						} else {
							String[] split = splits[0].split("-", 3);
							holder.cover_date.setText(split[1] + "-" + split[2]);
							holder.cover_time.setText(splits[1]);
						} 
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					// An OutOfMemoryError while loading the image is caught and printed, so the
					// row still returns without a picture.
					try {
						if (information.getImage() != null
								&& !"".equals(information.getImage())) {
							imageLoader.displayImage(information.getImage(),
									holder.cover_image, options1);
							holder.cover_image.setVisibility(View.VISIBLE);
						} else {
							holder.cover_image.setVisibility(View.GONE);
						}
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
				}

			}
			return convertView;
		}

		@Override
		public void onClick(View v) {

		}
	}

	public class ViewHolder {
		public TextView cover_time;
		public TextView cover_date;
		public ImageView cover_image;
		public ImageView play_video;
		public TextView cover_name;
		public RelativeLayout root;
	}

	class SpecialHolder {
		public RelativeLayout root;
		ImageView image;
		TextView title;
		TextView name;
	}

	/**
	 * Scroller that uses mDuration (1500 ms unless changed with setmDuration) for both startScroll
	 * overloads, whatever the caller asks for.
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
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		public void setmDuration(int time) {
			mDuration = time;
		}

		public int getmDuration() {
			return mDuration;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	@Override
	public void onRefresh() {
		if(outarray != null && outarray.size() >0){
			// Pull-down asks for entries newer than the first item's id, with direction "down". With
			// an empty list the pull just ends.
			final int id = outarray.get(0).getId();
			DataSourceUtil.getInformationList(activity,"http://lol.newsapp.example/index.php?m=app&a=news&catid=7",
					DBHelper.INFORMATION_TYPE_NEWS,"down",id+"",
					new DataSourceListener(){

				@Override
				public void onInformationBean(InformationBean informationBean) {
					ArrayList<InformationBean.Information> array = informationBean == null ? null
							: (ArrayList<InformationBean.Information>) informationBean.getData();
					if (array != null && array.size() > 0){
						// Prepending newer items would shift every row down. The item at index 3
						// is taken out first and put back at index 3 afterwards, so it keeps its
						// slot. Example: [A,B,C,D,E] plus [X,Y] leaves [A,B,C,E]; prepending gives
						// [X,Y,A,B,C,E]; reinserting D gives [X,Y,A,D,B,C,E].
						InformationBean.Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
						// Inserting at index 0 from the last item to the first keeps the server's
						// order. Y goes in first, then X, which gives [X,Y,...].
						for (int i = 0; i < array.size(); i++) {
							InformationBean.Information information = array.get(array.size()-1-i);
							outarray.add(0,information);
						}
						if (temp != null) {
							outarray.add(3, temp);
						}
						Message message = new Message();
						message.what = 102;
						// The 1500 ms delay keeps the refresh indicator visible for a moment
						// before it stops.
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
		// Asks for entries older than the last item's id with direction "up". An empty list sends
		// id 0.
		int id = 0;
		if(outarray != null && outarray.size() >0){
			id = outarray.size()-1;
			id = outarray.get(id).getId();
		}
		DataSourceUtil.getInformationList(activity,"http://lol.newsapp.example/index.php?m=app&a=news&catid=7",DBHelper.INFORMATION_TYPE_NEWS,
				"up",id+"",
		new DataSourceListener(){
			@Override
			public void onInformationBean(InformationBean informationBean) {
			if(informationBean != null){
				ArrayList<InformationBean.Information> array = (ArrayList<InformationBean.Information>)informationBean.getData();
				// A null bean or null data posts no message, so the load-more indicator is not
				// stopped on that path.
				if(array != null){
					Message message = new Message();
				if(array.size()>0){
					for (int i = 0; i < array.size(); i++) {
						InformationBean.Information information = array.get(i);
						// New items are appended in the order received and reach the adapter
						// through message 102.
						outarray.add(information);
											}
					message.what = 102;
				}else{
					message.what = 908;
				}
				handler.sendMessageDelayed(message, 1500);
			}
		}
		super.onInformationBean(informationBean);
	}
	
	@Override
	public void onException(Exception e) {
		// Sends 988 to stop both indicators and resume connections.
		Message msg = new Message();
		msg.what = 988;
		handler.sendMessage(msg);
		super.onException(e);
	}
});

	}
	
}
