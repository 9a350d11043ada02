/*
 * Shows a pull-to-refresh list of video news items and fills it from
 * DataSourceUtil.getInformationList. Fetched data lands in mInformationBean and outarray, and the
 * handler then pushes a copy of outarray into BoutiqueAdapter, so the list only changes when a
 * handler message rebinds it. Pull-down refresh asks for entries newer than the first item and
 * inserts them at the top; load-more asks for entries after the last item and appends them.
 * Failures post codes that either show a tappable retry image or end the XListView loading state.
 * A single optional promotion entry (tuiguang) is drawn at list position 1.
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
 * XListView calls onRefresh and onLoadMore on this fragment, which is registered as its listener
 * in onCreateView.
 */
public class VideoFragment extends BaseFragment implements XListView.IXListViewListener,
		View.OnClickListener {

	static int POINT_SUM = 0;
	static int currentItem = 300;
	static boolean flag = true;
	

	XListView listView;
	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	RadioGroup rGroup;
	/**
	 * Shared by getInstance, so every caller gets the same fragment object and its list state.
	 */
	private static VideoFragment mVideoFragment;
	BoutiqueAdapter listAdapter;
	long oldtime = 0, nowtime = 0;
	ScheduledExecutorService scheduledExecutorService;
	int tag = 0;

	/**
	 * Lazily creates the instance on the first call and returns that same instance on each later
	 * call.
	 */
	public static VideoFragment getInstance() {
		if (mVideoFragment == null) {
			mVideoFragment = new VideoFragment();
			return mVideoFragment;
		} else {
			return mVideoFragment;
		}
	}

	/**
	 * Reuses initView, so a non-null bean with data posts message 100 and a null bean posts 987.
	 */
	public void setInformationBean(InformationBean mInformationBean) {
		this.mInformationBean = mInformationBean;
		initView();
	}

	InformationBean mInformationBean;
	RelativeLayout refresh;
	MyReceiver mReceiver;
	private GifView netGif;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the returned root view is not attached here.
		ViewGroup container1 = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.video_information_fragment), null);
		listView = (XListView) container1.findViewById(R.id.inf_list);
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview = container1.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		netGif = (GifView) netview.findViewById(R.id.netGif);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true); // 设置可加载
		listView.setPullRefreshEnable(true); // 设置可得刷新
		netImage.setClickable(true);
		// The receiver is registered here and unregistered in onDestroyView, so the two calls must
		// stay paired.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		// Retry tap: swaps the retry image for the loading GIF and fetches again.
		netImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				netImage.setVisibility(View.GONE);
				netGif.setVisibility(View.VISIBLE);
				initBoutiqueData();
			}
		});
		// The adapter must exist before refreshView, which calls listAdapter.setArrayList, and
		// before a fetch result posts message 100.
		outarray = new ArrayList<InformationBean.Information>();
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		refreshView();
		initBoutiqueData();
		return container1;
	}
	/**
	 * A bean that is already set is shown without a network call; otherwise the first page is
	 * fetched with empty direction and id arguments.
	 */
	private void initBoutiqueData() {
		if (mInformationBean != null) {
			initView();
		}
		else{
		DataSourceUtil.getInformationList(activity,
				"http://news.example/index.php?m=app&a=news&catid=2",
				DBHelper.INFORMATION_TYPE_VIDEO, "", "",
				new DataSourceListener() {
					
					@Override
					public void onInformationBean(InformationBean informationBean) {
						mInformationBean = informationBean;
						initView();
						super.onInformationBean(informationBean);
					}
					@Override
					public void onException(Exception e){
						// Message 987 brings back the retry image on the handler's thread.
						Message msg=new Message();
						msg.what= 987;
						handler.sendMessage(msg);
						super.onException(e);
					}

				});
	  }
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	/**
	 * Holds its own copy of the list, so additions that onRefresh and onLoadMore make to outarray
	 * stay hidden until setArrayList copies again.
	 */
	class BoutiqueAdapter extends BaseAdapter implements View.OnClickListener {
		ArrayList<InformationBean.Information> arrayList;
		private InformationBean.Information information;

		public ArrayList<InformationBean.Information> getArrayList() {
			return arrayList;
		}

		public void setArrayList(ArrayList<InformationBean.Information> array) {
			// ArrayList.clone makes a shallow copy: the list is new, but it holds the same
			// Information objects.
			this.arrayList = (ArrayList<InformationBean.Information>) array.clone();
			notifyDataSetChanged();
		}

		Activity activity;

		public BoutiqueAdapter(Activity activity,
				ArrayList<InformationBean.Information> array) {
			this.arrayList = (ArrayList<InformationBean.Information>) array.clone();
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
			// Every row reports id 0.
			return 0;
		}

		// the row at position 1 is the promotion entry
		@Override
		public int getItemViewType(int position) {
			// Only position 1 reads from tuiguang, when the feed has one; then the arrayList entry
			// at that index is not drawn.
			return position == 1 && tuiguang != null ? 1 : 0;
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns (0 and 1), because
			// ListView recycles convertViews by type and getView casts their tags to match.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Without an activity, convertView is returned unchanged and may be null.
			if (activity != null) {
				ViewHolder holder = null;
				SpecialHolder sholder = null;
				int type = getItemViewType(position);
				// A fresh row inflates the layout for its type and stores a holder in the tag; a
				// recycled row reuses that holder.
				if (convertView == null) {
					if (type == 1) {
						sholder = new SpecialHolder();
						convertView = LayoutInflater.from(VideoFragment.this.getActivity()).inflate(R.layout.tuiguang_list_item, null);
						sholder.root=(RelativeLayout) convertView.findViewById(R.id.root);
						sholder.image=(ImageView) convertView.findViewById(R.id.image);
						sholder.title=(TextView)convertView.findViewById(R.id.title);
						sholder.name=(TextView)convertView.findViewById(R.id.name);
						convertView.setTag(sholder);
					} else {
						holder = new ViewHolder();
						convertView = LayoutInflater.from(activity).inflate(R.layout.lol_list_item, null);
						holder.root=(RelativeLayout) convertView.findViewById(R.id.root);
						holder.cover_image=(ImageView)convertView.findViewById(R.id.cover_image);
						holder.play_video=(ImageView)convertView.findViewById(R.id.play_video);
						holder.cover_name=(TextView)convertView.findViewById(R.id.cover_name);
						holder.cover_time=(TextView)convertView.findViewById(R.id.cover_time);
						holder.cover_date=(TextView)convertView.findViewById(R.id.cover_date);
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
					if(sholder.root!=null) {
					sholder.root.setBackgroundResource(R.drawable.list_bg_color);
					sholder.root.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							setbundle(tuiguang.getUrl(),2, "推广");
						}
					});}
					sholder.root.setBackgroundResource(R.drawable.list_bg_color);
					// An OutOfMemoryError while loading the image is only logged, so the row still
					// shows its text.
					try {
						imageLoader.displayImage(tuiguang.getImage(), sholder.image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					sholder.name.setText("推广");
				} else {
					// Ordinary rows read arrayList by position, so the row at position 1 never
					// shows arrayList[1] while a promotion exists.
					information = arrayList.get(position);
					if (information.getType() == 1) {
						if(information.getImage()==null||"".equals(information.getImage())){
							holder.play_video.setVisibility(View.GONE);
						}else{
						   holder.play_video.setVisibility(View.VISIBLE);
						}
					}
					
					holder.cover_name.setText(information.getTitle());
					// The tag carries the row's current item, so the click listener opens
					// whichever item the recycled view now shows.
					if(holder.root!=null) {holder.root.setTag(information);
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					holder.root.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InformationBean.Information information = (InformationBean.Information) v
									.getTag();
							setbundle(information.getUrl(),information.getType(), "视频");
						}
					});}
					// The time string must contain a '|' after the date, and the date must have
					// two '-' separators. For a value p-q-r|t, the date shows 今天 when p-q-r equals
					// Util.getDate()[0]; otherwise it shows q-r. Either way the time shows t.
					String time[] = information.getTime().split("\\|", 2);
					String date[] = Util.getDate();
					if (date.length > 0 && time.length > 0) {
						if (time[0].equals(date[0])) {
							holder.cover_date.setText("今天");
							holder.cover_time.setText(time[1]);
						} else {
							String[] str = time[0].split("-", 3);
							StringBuilder strbuilder = new StringBuilder();
							strbuilder.append(str[1]);
							strbuilder.append("-");
							strbuilder.append(str[2]);
							holder.cover_date.setText(strbuilder.toString());
							holder.cover_time.setText(time[1]);
						}
					}
					holder.root.setBackgroundResource(R.drawable.list_bg_color);
					try {
						imageLoader.displayImage(information.getImage(), holder.cover_image, options1);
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

	
	/**
	 * Makes every scroll take mDuration milliseconds (1500 unless setmDuration changes it),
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
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Ignore received duration, use fixed one instead
			super.startScroll(startX, startY, dx, dy, mDuration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Ignore received duration, use fixed one instead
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
	public void onClick(View v) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	View netview;
	private InformationBean.Tuiguang tuiguang;
	ImageView netImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here, shut down in onStop, then shut down again and set to null in
		// onDestroyView.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}

	protected void initLayout() {

	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// isfrist is true only until the first onResume.
		if(isfrist){
			isfrist=false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}

	ArrayList<InformationBean.Information> outarray;

	/**
	 * outarray is set to the bean's own data list, so later inserts in onRefresh and onLoadMore
	 * also change mInformationBean.data.
	 */
	protected void initView() {
		if (mInformationBean != null) {
			outarray = (ArrayList<InformationBean.Information>) mInformationBean.data;
			tuiguang = mInformationBean.getTuiguang();
			if (outarray != null) {
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
			}
		}else{
			Message msg=new Message();
			msg.what= 987;
			handler.sendMessage(msg);
		}
	}
	boolean isfrist=true;
	/**
	 * Every list and loading-state change goes through this handler. 100 is the first bind, 102
	 * rebinds after new data, 908 ends the loading states, 909 also turns off load-more, 987 shows
	 * the retry image, and 988 ends loading after a failed request.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 99) {
				initLayout();
			} else if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
					if (listAdapter != null)
						listAdapter.setArrayList(outarray);
					
				}
			}else if(msg.what==101){
			}
			else if (msg.what == 102) {
				// 102 copies outarray into the adapter again, then ends both the refresh and the
				// load-more indicators.
				if (listAdapter != null)
					
					listAdapter.setArrayList(outarray);
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();

				}
			} else if (msg.what == 908) {
				// 没有新内容，结束刷新和加载状态
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			} else if (msg.what == 909) {
				// 滚动加载没有更多的内容
				if (listView != null) {
					// 909 ends loading and also disables further pull-to-load.
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
				}
			} else if (msg.what == 999) {
				if (listView != null)
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
			} else if (msg.what == 987) {
				// The retry image shown here is the one whose click calls initBoutiqueData again.
				AsyncHttpRunner.resumeConnection();
				netImage.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				netGif.setVisibility(View.GONE);
			} else if (msg.what == 988) {
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			}

		};
	};

	/**
	 * A synchronous version of initView for a bean that is already set; it needs netview and
	 * listAdapter to exist first.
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

	private View.OnClickListener MyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() != null) {
				Recommand temp = (Recommand) v.getTag();
				Intent intent = new Intent();
				if (temp.getType() == 1) {// 跳转应用详情界面
					intent.setClass(getActivity(), GameInfoActivity.class);
					// Type 1 entries carry the game id as their url, and the url must parse as an
					// int.
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));

				} else if (temp.getType() == 2) {

				}
				getActivity().startActivity(intent);
			}
		}
	};

	@Override
	public void onRefresh() {
		// Passes the first item's id with direction "down" to ask for newer entries.
		if (outarray != null && outarray.size() > 0) {
			DataSourceUtil.getInformationList(activity,
					"http://news.example/index.php?m=app&a=news&catid=2",
					DBHelper.INFORMATION_TYPE_VIDEO, "down",
					outarray.get(0).getId() + "", new DataSourceListener() {
						@Override
						public void onInformationBean(
								InformationBean informationBean) {
							ArrayList<InformationBean.Information> array = informationBean == null ? null
									: (ArrayList<InformationBean.Information>) informationBean.getData();
							if (array != null && array.size() > 0) {
								// 新内容插到前面，索引 3 处的条目保持原位
								InformationBean.Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
								for (int i = 0; i < array.size(); i++) {
									outarray.add(0, array.get(array.size() - 1 - i));
								}
								if (temp != null) {
									outarray.add(3, temp);
								}
								Message message = new Message();
								message.what = 102;
								// The 1500 ms delay keeps the refresh indicator visible before the
								// list rebinds.
								handler.sendMessageDelayed(message, 1500);
							} else {
								Message message = new Message();
								message.what = 908;
								handler.sendMessageDelayed(message, 1500);
							}

							super.onInformationBean(informationBean);
						}
						@Override
						public void onException(Exception e){
							Message msg=new Message();
							msg.what= 988;
							handler.sendMessage(msg);
							super.onException(e);
						}
					});
		} else {
			// Nothing to refresh from: the pull ends here.
			handler.sendEmptyMessage(908);
		}
	}
	
	/**
	 * Caches one ordinary row's child views so they are looked up only once per inflated row.
	 */
	public class ViewHolder{
		public RelativeLayout root;
		public ImageView cover_image;
		public ImageView play_video;
		public TextView cover_name;
		public TextView cover_time;
		public TextView cover_date;
		
	}
	/**
	 * Caches the promotion row's child views, which come from tuiguang_list_item.
	 */
	class SpecialHolder{
		public RelativeLayout root;
		ImageView image;
		TextView title ;
		TextView name ;
		
	}
	@Override
	public void onLoadMore() {
		// Passes the last item's id, or 0 for an empty list, with direction "up" to ask for older
		// entries.
		int id = 0;
		if (outarray != null && outarray.size() > 0) {
			id = outarray.get(outarray.size() - 1).getId();
		}
			DataSourceUtil.getInformationList(activity,
					"http://news.example/index.php?m=app&a=news&catid=2",
					DBHelper.INFORMATION_TYPE_VIDEO, "up", id
							+ "", new DataSourceListener() {
						@Override
						public void onInformationBean(
								InformationBean informationBean) {
							// When the bean or its data is null, no message is posted here.
							if (informationBean != null) {
								ArrayList<InformationBean.Information> array = (ArrayList<InformationBean.Information>) informationBean
										.getData();
								if (array != null) {
									Message message = new Message();
									if (array.size() > 0) {
										for (int i = 0; i < array.size(); i++) {
											outarray.add(array.get(i));
										}
										message.what = 102;
									} else {
										message.what = 908;
									}
									handler.sendMessageDelayed(message, 1500);
								}
							}
							super.onInformationBean(informationBean);
						}
						@Override
						public void onException(Exception e){
							Message msg=new Message();
							msg.what= 988;
							handler.sendMessage(msg);
							super.onException(e);
						}

					});
	}
	@Override 
    public void onDestroy() { 
      super.onDestroy(); 
    } 
}
