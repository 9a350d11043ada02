/*
 * Shows a pull-to-refresh news list that also serves as a retry screen when loading fails, and
 * keeps a single shared instance through getInstance. Data comes from DataSourceUtil listener
 * callbacks. Those store results in mInformationBean or outarray and post a numbered message to
 * handler, and only the handler updates the list, adapter and retry views. The first page is
 * fetched once the view exists, unless setInformationBean already supplied one. onRefresh prepends
 * newer items and onLoadMore appends older ones to outarray. The adapter draws its own copy of
 * that list, so changes show only after the handler calls setArrayList.
 */
package cn.ixvanor.guangyulol.fragment.information;

import android.annotation.SuppressLint;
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
import cn.ixvanor.guangyulol.view.XListView.IXListViewListener;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 描述：最新
 */
@SuppressLint("InflateParams")
public class NewestFragment extends BaseFragment implements IXListViewListener,
		OnClickListener {
	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static  NewestFragment mNewestFragment ;
	XListView listView;
	ScheduledExecutorService scheduledExecutorService;
	BoutiqueAdapter listAdapter;
	/**
	 * Replaced from the bean in initView and refreshView and grown in place by onRefresh and
	 * onLoadMore. The adapter keeps a separate copy, so edits here reach the screen only through
	 * setArrayList in message 100 or 102.
	 */
	ArrayList<Information> outarray;
	static int POINT_SUM = 0;
	static int currentItem = 300;
	static boolean flag = true;
	ImageView image_1;
	ImageView image_2;
	ImageView image_3;
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	RadioGroup rGroup;
	/**
	 * Shown while there is no list data and hidden once data arrives; it holds netImage, a
	 * tappable retry image, and netGif, the loading animation.
	 */
	View netview;
	ImageView netImage;
	private GifView netGif;
	RelativeLayout refresh;
	MyReceiver mReceiver;
	InformationBean mInformationBean;

	public static NewestFragment getInstance() {
		if (mNewestFragment == null) {
			mNewestFragment = new NewestFragment();
		} 
		return mNewestFragment;
	}
	
	long oldtime = 0;
	long nowtime = 0;

	int tag = 0;
	boolean isfrist = true;
	
	
	/**
	 * When this runs before onCreateView, message 100 finds netview null and does nothing.
	 * onCreateView then fills the list through refreshView, and initBoutiqueData goes straight to
	 * initView without fetching, because the bean is already set.
	 */
	public void setInformationBean(InformationBean mInformationBean) {
		this.mInformationBean = mInformationBean;
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated with no parent and assigned to the container parameter; this
		// inflated root is the view the fragment returns.
		container = (ViewGroup) inflater.inflate(getResources().getLayout(
				R.layout.newest_information_fragment), null);
		listView = (XListView) container.findViewById(R.id.inf_list);
		AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
		netview = container.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		netGif = (GifView) netview.findViewById(R.id.netGif);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		
		netImage.setClickable(true);
		
		// The receiver is given this fragment and listens for the download action. It is
		// unregistered in onDestroyView, so each view creation and destruction keeps one
		// registration.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		
		// Retry: swaps the static image for the animation and reloads. If the load fails again,
		// message 987 swaps them back.
		netImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				netImage.setVisibility(View.GONE);
				netGif.setVisibility(View.VISIBLE);
				initBoutiqueData();
			}
		});
		
		outarray = new ArrayList<InformationBean.Information>();
		
		// The adapter starts with a copy of this empty list, so the list shows no rows until
		// setArrayList supplies data.
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		// Fills the adapter right away when a bean was supplied earlier; otherwise it does nothing
		// and the fetch below provides the data.
		refreshView();
		initBoutiqueData();
		return container;
	}
	
	/**
	 * Reuses a bean that is already held. Otherwise it fetches the first page with empty direction
	 * and id arguments. On success the bean is stored and sent through initView; on an exception,
	 * message 987 shows the retry image.
	 */
	private void initBoutiqueData() {
		
		if (mInformationBean != null) {
			initView();
		} else {
			DataSourceUtil.getInformationList(activity,
					"http://lol.example/index.php?m=app&a=news&catid=7",
					DBHelper.INFORMATION_TYPE_NEWS,
					"", "",
					new DataSourceListener() {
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

	/**
	 * Never touches views itself; it posts message 100 so the handler fills the adapter. It also
	 * takes the promotion entry that getItemViewType reads. A null bean posts 987 instead.
	 */
	protected void initView() {
		
		if (mInformationBean != null) {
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
	 * Unlike initView, this updates the views directly, so it must run after onCreateView has
	 * created netview and listAdapter.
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
	
	/**
	 * Message codes: 100 fills the list after the first load and hides netview. 102 pushes the
	 * changed outarray into the adapter and ends both pull indicators. 908 only ends the
	 * indicators. 909 also turns off pull-to-load. 999 redraws the rows. 987 shows the retry image
	 * after a failed first load. 988 ends the indicators after a failed refresh or load-more.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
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
			} else if(msg.what == 908){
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
				if (listView != null && listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}else if(msg.what == 987){
				
				// 987 and 988 both call resumeConnection before changing any views.
				AsyncHttpRunner.resumeConnection();
				netImage.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				netGif.setVisibility(View.GONE);
			}else if(msg.what == 988){
				
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		}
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created here. onStop shuts it down, and onDestroyView shuts it down again and clears the
		// reference.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public void onDestroyView() {
		// Balances the registerReceiver call made in onCreateView.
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
		if (isfrist) {
			isfrist = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**
	 * Promotion entry taken from the bean in initView. While it is non-null, the adapter draws
	 * position 1 with the promotion layout.
	 */
	private InformationBean.Tuiguang tuiguang;

	/**
	 * Works on a shallow clone of the list it receives. The Information objects are shared, but
	 * adding to or removing from outarray does not change the rows until setArrayList copies the
	 * list again.
	 */
	class BoutiqueAdapter extends BaseAdapter implements OnClickListener {

		public ArrayList<Information> getArrayList() {
			return arrayList;
		}

		public void setArrayList(ArrayList<InformationBean.Information> arrayList) {
			// A fresh clone each time, followed by notifyDataSetChanged, is what makes the
			// prepends and appends in onRefresh and onLoadMore become visible.
			this.arrayList = (ArrayList<InformationBean.Information>) arrayList.clone();
			this.notifyDataSetChanged();
		}

		Activity activity;
		ArrayList<InformationBean.Information> arrayList;

		public BoutiqueAdapter(Activity activity,
				ArrayList<InformationBean.Information> arrayList) {
			super();
			this.arrayList = (ArrayList<InformationBean.Information>) arrayList.clone();
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list gets no distinct item ids.
			return 0;
		}
		@Override
		public int getItemViewType(int position) {
			// the second row shows the promotion entry, when the feed has one
			if (position == 1 && tuiguang != null) {
				return 1;
			}
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Type 0 is a news row and type 1 the promotion row. ListView recycles views only
			// within a type, so the tag cast further down always finds the matching holder class.
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (activity != null) {
				Information information = null;
				ViewHolder holder = null;
				SpecialHolder sholder = null;
				int type = getItemViewType(position);
				if (convertView == null) {
					if (type == 1) {
						sholder = new SpecialHolder();
						convertView = LayoutInflater.from(getActivity()).inflate(
								R.layout.tuiguang_list_item, null);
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
						holder.play_video = (ImageView) convertView.findViewById(R.id.play_video);
						holder.cover_name = (TextView) convertView.findViewById(R.id.cover_name);
						holder.cover_time = (TextView) convertView.findViewById(R.id.cover_time);
						holder.cover_date = (TextView) convertView.findViewById(R.id.cover_date);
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
					if (sholder.root != null) {
						sholder.root.setBackgroundResource(R.drawable.list_bg_color);
						sholder.root.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									setbundle(tuiguang.getUrl(),2, "推广");
								}
							});
					}
					sholder.root.setBackgroundResource(R.drawable.list_bg_color);
					// An OutOfMemoryError while loading the image is caught and logged so the row
					// is still returned.
					try {
						imageLoader.displayImage(tuiguang.getImage(), sholder.image, options1);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					sholder.name.setText("推广");
				} else {

					information = arrayList.get(position);
					// For type 1 items, the play overlay appears only when there is a cover image.
					if (information.getType() == 1) {
						if (information.getImage() == null || "".equals(information.getImage())) {
							holder.play_video.setVisibility(View.GONE);
						} else {
							holder.play_video.setVisibility(View.VISIBLE);
						}
					}
					holder.cover_name.setText(information.getTitle());
					if (holder.root != null) {
						// The item is stored on the row's tag, and the listener reads it back from
						// the clicked view, so it opens the item currently bound to that recycled
						// row.
						holder.root.setTag(information);
						holder.root.setBackgroundResource(R.drawable.list_bg_color);
						holder.root.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Information info = (Information) v.getTag();
									setbundle(info.getUrl(),
											info.getType(),	"最新资讯");
								}
							});
					}
					
					// The time is split at the first "|" into a date and a clock part, and the
					// date is compared for equality with the first element of Util.getDate(). A
					// value of the form "yyyy-MM-dd|HH:mm" shows the today label when the dates
					// match. Otherwise it shows "MM-dd", taken from the second and third "-"
					// parts, with "HH:mm" as the time.
					String[] splits = information.getTime().split("\\|", 2);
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
						// A null or empty image hides the cover view; otherwise the image loader
						// fills it.
						if (information.getImage() != null && !"".equals(information.getImage())) {
							imageLoader.displayImage(information.getImage(), holder.cover_image, options1);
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
	
	 /**
	  * Caches the promotion row's child views on the recycled view, so getView skips the
	  * findViewById lookups.
	  */
	 class SpecialHolder{
		public RelativeLayout root;
		ImageView image;
		TextView title;
		TextView name;
	}
	
	/**
	 * Caches a news row's child views on the recycled view, so getView skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		public RelativeLayout root;
		public ImageView cover_image;
		public ImageView play_video;
		public TextView cover_name;
		public TextView cover_time;
		public TextView cover_date;
	}

	@Override
	public void onRefresh() {
		// Asks for items newer than the first item's id, using direction "down". With no items
		// there is no id to send, so the pull simply ends.
		if (outarray != null && outarray.size() > 0) {
			DataSourceUtil.getInformationList(activity,
					"http://lol.example/index.php?m=app&a=news&catid=7",
					DBHelper.INFORMATION_TYPE_NEWS,
					"down", outarray.get(0).getId()+"",
					new DataSourceListener() {
						@Override
						public void onInformationBean(InformationBean informationBean) {
							ArrayList<Information> array = informationBean == null ? null
									: (ArrayList<Information>) informationBean.getData();
							if (array != null && array.size() > 0) {
								// The item at index 3 is taken out before the new items are
								// prepended and put back at index 3 afterwards, so it keeps that
								// position while newer items go in front. A shorter list has no
								// item at index 3.
								Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
												// Each item is inserted at index 0, taken from the
												// end of the batch, so the batch keeps its order in
												// front. Example: outarray [W,X,Y,Z] with batch
												// [A,B]: Z is removed, giving [W,X,Y]. Inserting B
												// then A gives [A,B,W,X,Y], and Z goes back at 3,
												// giving [A,B,W,Z,X,Y].
												for (int i = 0; i < array.size(); i++) {
													outarray.add(0, array.get(array.size() - 1 - i));
												}
												if (temp != null) {
													outarray.add(3, temp);
												}
												Message message = new Message();
												message.what = 102;
												// The adapter update and the end of the refresh
												// indicator come 1500 ms after the data arrives.
												handler.sendMessageDelayed(message, 1500);
											} else {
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
		// Asks for items older than the last item's id, using direction "up". With an empty list
		// the id stays 0.
		int id = 0;
		if (outarray != null && outarray.size() > 0) {

			// The variable first holds the last index and is then overwritten with that item's id.
			id = outarray.size() - 1;
			id = outarray.get(id).getId();
		}
		DataSourceUtil.getInformationList(activity,
				"http://lol.example/index.php?m=app&a=news&catid=7",
				DBHelper.INFORMATION_TYPE_NEWS, "up", id+"", new DataSourceListener() {
					@Override
					public void onInformationBean(InformationBean informationBean) {
						if (informationBean != null) {
							ArrayList<Information> array = (ArrayList<Information>) informationBean
									.getData();
							if (array != null) {
								Message message = new Message();
								if (array.size() > 0) {
									for (int i = 0; i < array.size(); i++) {
										// Appends in the order received, after everything already
										// loaded.
										outarray.add(array.get(i));
									}
									message.what = 102;
								} else {
									message.what = 908;
								}
								// Posts 102 if items came back and 908 if the batch was empty, in
								// both cases 1500 ms later.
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

	@Override
	public void onClick(View v) {

	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}
	
	/**
	 * Scroller that applies mDuration, 1500 ms unless setmDuration changes it, to every
	 * startScroll call, whatever duration the caller passes.
	 */
	class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

 
        @SuppressLint("NewApi")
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

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
	
	/**
	 * Reads a Recommand from the clicked view's tag and does nothing when the tag is null. For
	 * type 1 it opens GameInfoActivity with the url parsed as an int game id, so a non-numeric url
	 * throws NumberFormatException.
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
}
