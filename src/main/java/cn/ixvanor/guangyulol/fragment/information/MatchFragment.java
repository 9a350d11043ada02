/*
 * Shows a pull-to-refresh list of match news fetched through DataSourceUtil, where row 1 can be
 * replaced by a promotion. Data arrives either through setInformationBean or through the request
 * in initBoutiqueData. initView then takes the bean's items into outarray and posts message 100 to
 * handler, which hides the network placeholder and hands a copy of outarray to the adapter.
 * onRefresh prepends newer items using the first item's id, and onLoadMore appends older ones
 * using the last item's id; each posts a handler code that copies the list and stops the XListView
 * indicators. The broadcast receiver registered in onCreateView must be unregistered in
 * onDestroyView, so the two calls come in pairs.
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
import cn.ixvanor.guangyulol.view.XListView.IXListViewListener;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MatchFragment extends BaseFragment implements IXListViewListener, OnClickListener{
	/**
	 * getInstance creates this on the first call and returns the same object afterwards, so fields
	 * such as outarray and mInformationBean carry over between uses of the fragment.
	 */
	private static MatchFragment mMatchFragment;
	static int POINT_SUM = 0;
	static int currentItem = 300;
	static boolean flag = true;
	InformationBean mInformationBean;
	XListView listView;
	BoutiqueAdapter listAdapter;
	View netview;
	ImageView netImage;
	MyReceiver mReceiver;
	long oldtime = 0;
	long nowtime = 0;
	int tag = 0;
	private GifView netGif;
	/**
	 * Working list of items, changed in place by the refresh and load-more callbacks; the adapter
	 * only sees it through the copies made by setArrayList.
	 */
	ArrayList<InformationBean.Information> outarray;
	boolean isfrist = true;
	/**
	 * Promotion read from the bean in initView; while it is non-null the adapter draws row 1 as
	 * the promotion.
	 */
	private InformationBean.Tuiguang tuiguang;
	RadioGroup rGroup;
	ImageView image_1,image_2,image_3;
	TextView tv_1,tv_2,tv_3;
	/**
	 * Created in onActivityCreated and shut down in onStop and in onDestroyView.
	 */
	ScheduledExecutorService scheduledExecutorService;
	RelativeLayout refresh;


	public static MatchFragment getInstance() {
		if (mMatchFragment == null) {
			mMatchFragment = new MatchFragment();
		}
		return mMatchFragment;
	}

	/**
	 * Runs initView at once; before onCreateView the handler's null checks on netview and
	 * listAdapter mean only outarray is set. A later initBoutiqueData then reuses this bean
	 * instead of making a request.
	 */
	public void setInformationBean(InformationBean mInformationBean) {
		this.mInformationBean = mInformationBean;
		initView();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root view is not attached to the container here.
		ViewGroup rootView = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.image_information_fragment), null);
		listView = (XListView) rootView.findViewById(R.id.inf_list);
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview=rootView.findViewById(R.id.boutique_net);
		netImage=(ImageView) netview.findViewById(R.id.netimage);
		netGif=(GifView) netview.findViewById(R.id.netGif);
		refresh=(RelativeLayout) netview.findViewById(R.id.refresh);

		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	
		netImage.setClickable(true);
		// Listens only for the download action added below; onDestroyView unregisters it.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();

		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);

		// The retry image swaps to the loading gif and repeats the initial request.
		netImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				netImage.setVisibility(View.GONE);
				netGif.setVisibility(View.VISIBLE);
				initBoutiqueData();
			}
		});
		// The adapter clones this empty list, so later changes to outarray reach the screen only
		// through setArrayList.
		outarray=new ArrayList<InformationBean.Information>();
		listAdapter=new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		// If a bean was already set, refreshView shows its items straight away, before message 100
		// from initBoutiqueData arrives.
		refreshView();
		initBoutiqueData();
		return rootView;
	}

	/**
	 * Reuses an existing bean; otherwise it requests with empty direction and id arguments.
	 * Success stores the bean and runs initView, and an exception posts 987 to show the retry
	 * image.
	 */
	private void initBoutiqueData() {
		if(mInformationBean!=null){
			initView();
		}else{
			DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=3", DBHelper.INFORMATION_TYPE_MATCH, "", "", new DataSourceListener(){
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
	 * Posts 100 only when the bean has data; a null bean posts 987, and a bean whose data is null
	 * posts nothing.
	 */
	protected void initView() {
		if(mInformationBean!=null){
			// The cast keeps the same list object, so later adds to outarray also change the
			// bean's data list.
			outarray=(ArrayList<InformationBean.Information>)mInformationBean.data;
			tuiguang = mInformationBean.getTuiguang();
			if(outarray!=null){
				Message message=new Message();
				message.what=100;
				handler.sendMessage(message);
			}
		}else{
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}
	}

	protected void refreshView() {

		if(mInformationBean!=null){
			// Unlike initView, this reads the items through getData and updates the adapter
			// directly, without going through the handler.
			outarray=(ArrayList<InformationBean.Information>)mInformationBean.getData();
			if(outarray!=null){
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
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single-thread scheduler that exists only between this call and the shutdown in onStop or
		// onDestroyView.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver registered in onCreateView, then shuts down the executor and
		// drops it; a second shutdown after onStop has no effect.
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
	public void onResume() {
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

	/**
	 * Holds its own shallow copy of the items and draws two row types: news rows and the promotion
	 * row.
	 */
	class BoutiqueAdapter extends BaseAdapter implements OnClickListener{
		Activity activity;
		ArrayList<InformationBean.Information> arrayList;

		public ArrayList<InformationBean.Information> getArrayList() {
			return arrayList;
		}

		public void setArrayList(
				ArrayList<InformationBean.Information> array) {
			// clone copies the list but not the items, so a later change to outarray shows only
			// after this is called again.
			this.arrayList = (ArrayList<InformationBean.Information>) array.clone();
			notifyDataSetChanged();
		}

		public BoutiqueAdapter(Activity activity,
				ArrayList<InformationBean.Information> array) {
			this.arrayList = (ArrayList<InformationBean.Information>) array.clone();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// The promotion replaces item 1 instead of adding a row, so while tuiguang is set
			// arrayList.get(1) is not shown.
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row 1 shows the promotion from tuiguang instead of arrayList.get(1) when the feed has one;
		 * getViewTypeCount must stay 2 to match these two types.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 1 && tuiguang != null)
				return 1;
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (activity != null) {
				ViewHolder holder=null;
				SpecialHolder sholder=null;
				int type = getItemViewType(position);
				// Recycled views arrive per view type, so the tag of a reused view holds the
				// holder that matches the current type.
				if (convertView == null) {
					if (type == 1){
						sholder = new SpecialHolder();
						convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tuiguang_list_item, null);
						sholder.root = (RelativeLayout) convertView.findViewById(R.id.root);
						sholder.image = (ImageView)convertView.findViewById(R.id.image);
						sholder.title = (TextView)convertView.findViewById(R.id.title);
						sholder.name = (TextView)convertView.findViewById(R.id.name);
						convertView.setTag(sholder);
					}else{
						holder = new ViewHolder();
						convertView = LayoutInflater.from(activity).inflate(
								R.layout.lol_list_item, null);
						holder.root = (RelativeLayout) convertView
								.findViewById(R.id.root);
						holder.cover_image = (ImageView) convertView
								.findViewById(R.id.cover_image);
						holder.play_video=(ImageView) convertView.findViewById(R.id.play_video);
						holder.cover_name = (TextView) convertView
								.findViewById(R.id.cover_name);
						holder.cover_time = (TextView) convertView
                                .findViewById(R.id.cover_time);
						holder.cover_date = (TextView) convertView
                                .findViewById(R.id.cover_date);
						convertView.setTag(holder);
					}
					
				}else{
					if (type == 1){
						sholder = (SpecialHolder) convertView.getTag();
					}
					else{
						holder=(ViewHolder) convertView.getTag();
					}
				}
				
				// type 1 is only given while tuiguang is set
				if(type == 1){
					// A click opens the promotion URL with type 2 and the promotion label.
					sholder.title.setText(tuiguang.getTitle());
					if(sholder.root!=null){
						sholder.root.setBackgroundResource(R.drawable.list_bg_color);
						sholder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								setbundle(tuiguang.getUrl(), 2, "推广");
							}
						});
					}
					
					sholder.root.setBackgroundResource(R.drawable.list_bg_color);
					// Catching OutOfMemoryError leaves the row without its image instead of ending
					// the app.
					try {
						imageLoader.displayImage(
								tuiguang.getImage(), sholder.image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					sholder.name.setText("推广");
					
				}else{
					InformationBean.Information information = arrayList
							.get(position);
					// For type 1, the play icon shows only when the item has a non-empty image.
					if (information.getType() == 1) {
						if (information.getImage()==null||"".equals(information.getImage())) {
							holder.play_video.setVisibility(View.GONE);
						} else {
							holder.play_video.setVisibility(View.VISIBLE);
						}
					}
					holder.cover_name.setText(information.getTitle());
					if(holder.root!=null){
						holder.root.setTag(information);
						holder.root.setBackgroundResource(R.drawable.list_bg_color);
						holder.root.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								 InformationBean.Information information = (InformationBean.Information) view
														.getTag();
										setbundle(information.getUrl(),
												information.getType(), "赛事");
							}
						});
					}
					
					 // The time is expected as a date part, a bar, then a clock part, and the
					 // limit of 2 keeps any later bars in the clock part. A date equal to
					 // Util.getDate()[0] is shown as the word for today; otherwise the date is
					 // split on '-' into three pieces, and the second and third are shown joined
					 // by '-'.
					 String [] splits = information.getTime().split("\\|",2);
			         String [] times = Util.getDate();
			        if(times.length>0 && splits.length>0){
			           if(splits[0].equals(times[0])){
			        	   holder.cover_date.setText("今天");
			        	   holder.cover_time.setText(splits[1]);
			           }else{
			        	   String[] split = splits[0].split("-", 3);
			        	   holder.cover_date.setText(split[1]+"-"+split[2]);
			        	   holder.cover_time.setText(splits[1]); 
			           }
			         } 
			         holder.root.setBackgroundResource(R.drawable.list_bg_color);
					try {
						imageLoader.displayImage(
								information.getImage(), holder.cover_image, options1);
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
		public RelativeLayout root;
		public TextView cover_name;
		public ImageView  cover_image;
		public ImageView  play_video;
		public TextView cover_time; 
		public TextView cover_date;
	}

	class SpecialHolder {
		public RelativeLayout root;
		ImageView image; 
		TextView title;
		TextView name;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so data
	 * callbacks post codes here instead of touching views themselves. 100 shows outarray and hides
	 * the placeholder, and 102 also stops both indicators. 908 only stops them, while 909 also
	 * disables load-more. 987 shows the slow-network image, and 988 ends the pull after a failed
	 * request.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 99) {
				initLayout();
			} else if (msg.what == 100) {	
				if(netview!=null){
					netview.setVisibility(View.GONE);
					if(listAdapter!=null){
						listAdapter.setArrayList(outarray);
					}
				}
			}else if (msg.what == 101) {
			}else if(msg.what==102){
				if(listAdapter!=null){
					listAdapter.setArrayList(outarray);
				}
				if (listView != null) {
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}else if(msg.what==908){
				if (listView != null) {
					listView.stopLoadMore();
					listView.stopRefresh();
				}
			}else if(msg.what==909){
				if (listView != null) {
					listView.stopLoadMore();
					listView.setPullLoadEnable(false);
					listView.stopRefresh();
				}
			
			}else if(msg.what==999){
				if(listView!=null && listAdapter!=null){
					listAdapter.notifyDataSetChanged();
				}
			}else if(msg.what==987){
				// Resumes AsyncHttpRunner's connections before showing the retry image, so the
				// next tap can request again.
				AsyncHttpRunner.resumeConnection();
				netImage.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				netGif.setVisibility(View.GONE);
			}else if(msg.what==988){
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
	};

	@Override
	public void onClick(View v) {
	
	}

	
	@Override
	public void fixlist(String url, int state, String speed) {

	}

	
	/**
	 * Scroller that ignores any duration passed to startScroll and uses mDuration, 1500 ms unless
	 * setmDuration changes it.
	 */
	class FixedSpeedScroller extends Scroller{
		   
		        private int mDuration = 1500;
		    
		        public FixedSpeedScroller(Context context) {
		            super(context);
		        }

		        public FixedSpeedScroller(Context context, Interpolator interpolator) {
		            super(context, interpolator);
		        }
		   
		
		        @Override
		        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		            super.startScroll(startX, startY, dx, dy, mDuration);
		        }

		       
		        @Override
		        public void startScroll(int startX, int startY, int dx, int dy) {
		            super.startScroll(startX, startY, dx, dy, mDuration);
		        }

		        
		        public void setmDuration(int time){
		            mDuration = time;
		        }
		       
		        public int getmDuration(){
		            return mDuration;
		        }

	}
	/**
	 * Reads a Recommand from the clicked view's tag; for type 1 it opens GameInfoActivity, and
	 * Integer.parseInt on the URL throws NumberFormatException when the URL is not numeric.
	 */
	private OnClickListener MyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Recommand temp = (Recommand)v.getTag();
		
				Intent intent = new Intent();
				if(temp.getType()==1){
					intent.setClass(getActivity(), GameInfoActivity.class);
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
				}
				getActivity().startActivity(intent);
			}
		}
	};

	/**
	 * Requests only when the list is non-empty, because the newest id outarray.get(0) is sent as
	 * the "down" anchor; otherwise the pull ends.
	 */
	@Override
	public void onRefresh() {
		if(outarray!=null&&outarray.size()>0){
			DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=3", DBHelper.INFORMATION_TYPE_MATCH, "down", outarray.get(0).getId()+"", new DataSourceListener() {
				@Override
				public void onInformationBean(InformationBean informationBean) {
					ArrayList<InformationBean.Information> array = informationBean == null ? null
							: (ArrayList<InformationBean.Information>) informationBean.getData();
					if (array != null && array.size() > 0){
						// the item at index 3 keeps its place while new items are prepended
						InformationBean.Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
						// Worked example: outarray [A,B,C,D,E] and array [N1,N2]. Removing index 3
						// leaves [A,B,C,E]; adding from the end of array to the front gives
						// [N1,N2,A,B,C,E]; putting D back at index 3 gives [N1,N2,A,D,B,C,E].
						for(int i=0;i<array.size();i++){
							outarray.add(0, array.get(array.size()-1-i));
						}
						if (temp != null) {
							outarray.add(3, temp);
						}
						Message message=new Message();
						message.what=102;
						// The 1500 ms delay keeps the refresh indicator visible before 102 copies
						// outarray into the adapter.
						handler.sendMessageDelayed(message, 1500);
					}else{
						Message message=new Message();
						message.what=908;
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
		// An empty or null list sends id 0 with "up"; otherwise the id of the last item marks
		// where older items start.
		int id=0;
		if(outarray!=null&&outarray.size()>0){
			id=outarray.size()-1;
			id=outarray.get(id).getId();
		}
		DataSourceUtil.getInformationList(activity, "http://news.example/index.php?m=app&a=news&catid=3", DBHelper.INFORMATION_TYPE_MATCH, "up", id+"", new DataSourceListener() {
			@Override
			public void onInformationBean(InformationBean informationBean) {
				if(informationBean!=null){
					ArrayList<InformationBean.Information> array=(ArrayList<InformationBean.Information>)informationBean.getData();
					if(array!=null){
						Message message=new Message();
						if(array.size()>0){
							for(int i=0;i<array.size();i++){
								// New items are appended in the order received, after the current
								// last item.
								outarray.add(array.get(i));
							}
							message.what=102;
						}else{
							// An empty page only stops the indicators; load-more stays enabled.
							message.what=908;
						}
						handler.sendMessageDelayed(message, 1500);
					}
				}
				super.onInformationBean(informationBean);
			}
			@Override
			public void onException(Exception e) {
				Message msg = new Message();
				// A failed request resumes connections and stops both indicators at once, without
				// the 1500 ms delay.
				msg.what = 988;
				handler.sendMessage(msg);
				super.onException(e);
			}
		});
	}

}
