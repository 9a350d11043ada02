/*
 * Shows a pull-to-refresh list of downloadable games, a row of recommendation tiles and carousel
 * page dots, all filled from one NewStarSelectBean that is either handed in through
 * setNewStarSelectBean or fetched with DataSourceUtil.getstarlist. Network callbacks and the
 * verifyState thread do not touch views; they post integer codes to the handler, which rebinds the
 * adapter, closes the list's refresh and load footers, or shows the retry panel. The fragment's
 * outarray is the working list, while BoutiqueAdapter keeps its own copy, so a change to outarray
 * shows only after setArrayList is called again. Install-button clicks in the adapter drive the
 * download calls, then report the new state through fixlist, which writes it into the matching
 * item and rebinds the list.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.adapter.ViewHolder;
import cn.ixvanor.guangyulol.bean.NewStarSelectBean;
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.bean.ShufflingBean;
import cn.ixvanor.guangyulol.bean.StarSelectBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.view.XListView.IXListViewListener;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

/**
 * The XListView calls onRefresh on a pull-down and onLoadMore on a pull-up because the fragment
 * registers itself as the list's listener in onCreateView.
 */
@SuppressLint("ValidFragment")
public class RecommendFragment extends BaseFragment implements IXListViewListener, OnClickListener {

	/**
	 * Recommendation tiles taken from the bean's getRecommand; initLayout draws them into lay and
	 * does nothing while lay is null.
	 */
	ArrayList<Recommand> recommand;
	LinearLayout lay;
	/**
	 * When this is set before onCreateView runs, initBoutiqueData uses it and makes no network
	 * request.
	 */
	NewStarSelectBean newStarSelectBean;
	/**
	 * Loading and retry panel; it is hidden once list data is bound and made visible again by
	 * message 987.
	 */
	View netview;
	/**
	 * Carousel items; their count becomes POINT_SUM and is the modulus for the pager and dot
	 * positions.
	 */
	ArrayList<ShufflingBean> viewList;
	/**
	 * Working list, changed in place by onRefresh, onLoadMore and fixlist; the adapter only sees
	 * it after setArrayList copies it.
	 */
	ArrayList<StarSelectBean> outarray;
	XListView listView;
	/**
	 * Registered in onCreateView and unregistered in onDestroyView, so each created view registers
	 * it exactly once.
	 */
	MyReceiver mReceiver;
	/**
	 * Holds one dot ImageView per carousel item, indexed 0 to POINT_SUM - 1.
	 */
	LinearLayout infpoint;
	ImageView netImage;
	TextView tv_1, tv_2, tv_3;
	RadioGroup rGroup;
	ImageView image_1, image_2, image_3;
	MyImagePagerAdapter imagePagerAdapter;
	/**
	 * 待放出的数据
	 */
	BoutiqueAdapter listAdapter;

	RelativeLayout refresh;
	long oldtime = 0, nowtime = 0;
	int tag = 0;
	/**
	 * Static, so every instance shares it; it is the carousel item count, and 0 means no dot is
	 * selected.
	 */
	static int POINT_SUM = 0;
	/**
	 * Static start page for the carousel; the selected dot is currentItem % POINT_SUM, e.g. 300 %
	 * 4 = 0 and 300 % 7 = 6.
	 */
	static int currentItem = 300;
	static boolean flag = true;
	/**
	 * Lets onResume skip verifyState on the first resume, because initView or refreshView already
	 * start it when list data is bound.
	 */
	boolean isfrist = true;

	public static RecommendFragment getInstance() {
		RecommendFragment fragment = new RecommendFragment();
		return fragment;
	}

	/**
	 * Stores the bean and posts its lists through initView; before the view exists, the handler's
	 * null checks on netview, listAdapter and listView stop list messages from touching views, and
	 * onCreateView later binds the stored bean again.
	 */
	public void setNewStarSelectBean(NewStarSelectBean mNewStarSelectBean) {
		this.newStarSelectBean = mNewStarSelectBean;
		initView();// 设置数据视图
	}

	Activity activity;

	/**
	 * Order matters here: views are looked up first, then outarray is created empty, then the
	 * adapter is built from it, then refreshView binds any bean already held synchronously, and
	 * finally initBoutiqueData reposts the bean or fetches it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(getResources()
				.getLayout(R.layout.recommend), null);
		listView = (XListView) root.findViewById(R.id.inf_list);
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(activity, "RecommendFragment");
		netview = root.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		refresh.setClickable(true);
		// The receiver listens for the download action broadcast for the whole time the view
		// exists.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		// Retry tap: hides the retry button, shows the loading image and fetches again; a further
		// failure posts 987 and the button comes back.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initBoutiqueData();
			}
		});
		// Starts empty rather than null because the BoutiqueAdapter constructor clones the list it
		// is given.
		outarray = new ArrayList<StarSelectBean>();
		imagePagerAdapter = new MyImagePagerAdapter();
		listAdapter = new BoutiqueAdapter(getActivity(), outarray);
		listView.setAdapter(listAdapter);
		refreshView();
		initBoutiqueData();
		return root;
	}

	/**
	 * Uses a held bean as it is; otherwise it requests the first page, passing empty strings for
	 * the direction and id where onRefresh and onLoadMore pass "down" or "up" and a game id.
	 */
	private void initBoutiqueData() {
		if (newStarSelectBean != null) {
			initView();
		} else {
			DataSourceUtil.getstarlist(activity, "", "",
					new DataSourceListener() {
						@Override
						public void onNewStarSelectBean(
								NewStarSelectBean newStarSelectBean) {
							// A null result posts nothing, so the loading panel stays as it was.
							if (newStarSelectBean != null) {
								RecommendFragment.this.newStarSelectBean = newStarSelectBean;
								initView();
							}
							super.onNewStarSelectBean(newStarSelectBean);
						}

						@Override
						public void onException(Exception e) {
							// Message 987 shows the retry panel with the slow-network image.
							Message msg = new Message();
							msg.what = 987;
							handler.sendMessage(msg);
							super.onException(e);
						}
					});
		}
	}

	/**
	 * Rebuilds the tile row from scratch on each call; weightSum equals the tile count and each
	 * tile has weight 1, so for example 4 tiles get a quarter of the width each.
	 */
	protected void initLayout() {
		if (getActivity() == null || recommand == null || recommand.size() <= 0
				|| lay == null) {
			return;
		}
		lay.removeAllViews();
		lay.setWeightSum(recommand.size());
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		par.weight = 1;
		for (int i = 0; i < recommand.size(); i++) {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.recommend_lay_item, null);
			view.setTag(recommand.get(i));
			// Each tile carries its Recommand as its tag for MyClickListener.
			view.setOnClickListener(MyClickListener);
			imageLoader.displayImage(recommand.get(i).getImage(),
					((ImageView) view.findViewById(R.id.image)));
			((TextView) view.findViewById(R.id.tv)).setText(recommand.get(i)
					.getTitle());
			// Type 1 gets the hot tag image and type 2 the html5 tag image; other types get no tag
			// image.
			if (recommand.get(i).getType() == 1) {
				((ImageView) view.findViewById(R.id.image_tag))
						.setImageResource(R.drawable.tag_hot);
			} else if (recommand.get(i).getType() == 2) {
				((ImageView) view.findViewById(R.id.image_tag))
						.setImageResource(R.drawable.tag_html5);
			}
			lay.addView(view, par);
		}
	}

	/**
	 * Adds one dot per carousel item, with ids 0 to n-1, and selects the dot at currentItem %
	 * POINT_SUM using POINT_SUM as it stands on entry; refreshView updates POINT_SUM only after
	 * calling this. Callers check that viewList is non-null first.
	 */
	protected void initPoint() {
		if (infpoint == null) {
			return;
		}
		infpoint.setWeightSum(viewList.size());
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		par.weight = 1;
		for (int i = 0; i < viewList.size(); i++) {
			ImageView iv = new ImageView(activity);
			iv.setId(i);
			infpoint.addView(iv, par);
		}
		if (POINT_SUM != 0) {
			infpoint.getChildAt(currentItem % POINT_SUM).setSelected(true);
		}
	}

	/**
	 * Selects only the dot at currentItem % POINT_SUM and clears the rest; with POINT_SUM at 0 the
	 * loop never runs, so there is no modulo by zero, and missing children are skipped.
	 */
	private void refreshPoint() {
		if (infpoint == null) {
			return;
		}
		for (int i = 0; i < POINT_SUM; i++) {
			if (infpoint.getChildAt(i) == null) {
				continue;
			}
			if (i != currentItem % POINT_SUM) {
				infpoint.getChildAt(i).setSelected(false);
			} else {
				infpoint.getChildAt(i).setSelected(true);
			}
		}
	}

	/**
	 * Pulls the three lists from the bean and posts one handler message for each non-null list
	 * instead of touching views, so it can run from the DataSourceListener callback; Handler() is
	 * bound to the looper of the thread that created the fragment.
	 */
	protected void initView() {
		if (newStarSelectBean != null) {
			outarray = (ArrayList<StarSelectBean>) newStarSelectBean.getList();
			recommand = (ArrayList<Recommand>) newStarSelectBean.getRecommand();
			viewList = (ArrayList<ShufflingBean>) newStarSelectBean.getPic();
			if (viewList != null) {
				Message message = new Message();
				message.what = 101;
				handler.sendMessage(message);
				// Set after message 101 is posted; the handler does nothing for 101, so the order
				// has no effect.
				POINT_SUM = viewList.size();
			}
			if (outarray != null) {
				Message message = new Message();
				message.what = 100;
				handler.sendMessage(message);
				verifyState();
			}
			if (recommand != null) {
				Message message = new Message();
				message.what = 99;
				handler.sendMessage(message);
			}
		} else {
			// A null bean leads to the retry panel through message 987.
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Synchronous version of initView that changes views directly, so it needs netview and
	 * listAdapter to exist; onCreateView calls it only after both are set.
	 */
	protected void refreshView() {
		if (newStarSelectBean != null) {
			outarray = (ArrayList<StarSelectBean>) newStarSelectBean.getList();
			recommand = (ArrayList<Recommand>) newStarSelectBean.getRecommand();
			viewList = (ArrayList<ShufflingBean>) newStarSelectBean.getPic();
			if (viewList != null) {
				if (imagePagerAdapter != null) {
					imagePagerAdapter.notifyDataSetChanged();
				}
				initPoint();
				// initPoint above still sees the previous POINT_SUM; the new count applies from
				// here on.
				POINT_SUM = viewList.size();
			}
			if (outarray != null) {
				netview.setVisibility(View.GONE);
				listAdapter.setArrayList(outarray);
				verifyState();
			}
			if (recommand != null) {
				initLayout();
			}
		}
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
	}

	/**
	 * Pairs with the registerReceiver call in onCreateView.
	 */
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * On every resume after the first, verifyState recomputes the item states and then refreshes
	 * the list through message 999.
	 */
	@Override
	public void onResume() {
		if (isfrist) {
			isfrist = false;
		} else {
			verifyState();
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onRefresh() {
		if (outarray != null && outarray.size() > 0) {
			// A refresh asks for items newer than the first item's game id ("down"). With an
			// empty list nothing is requested and the pull just ends.
			DataSourceUtil.getstarlist(activity, "down", outarray.get(0)
					.getGame_id() + "", new DataSourceListener() {
				@Override
				public void onNewStarSelectBean(
						NewStarSelectBean newStarSelectBean) {
					if (newStarSelectBean != null) {
						ArrayList<StarSelectBean> array = (ArrayList<StarSelectBean>) newStarSelectBean
								.getList();
						if (array != null && array.size() > 0) {
							// The item at index 3 is held out and put back at index 3, so it keeps
							// position 3 after new items are prepended. A shorter list has no such
							// item. Example: [a,b,c,d,e] with fetched [x,y] gives [a,b,c,e], then
							// [x,y,a,b,c,e], then [x,y,a,d,b,c,e].
							StarSelectBean s = outarray.size() > 3 ? outarray.remove(3) : null;
							for (int i = 0; i < array.size(); i++) {
								// Inserting from the last fetched item to the first at index 0
								// keeps the fetched order at the front.
								outarray.add(0, array.get(array.size() - 1 - i));
							}
							if (s != null) {
								outarray.add(3, s);
							}
							Message message = new Message();
							message.what = 102;
							// Rebinding and closing the refresh header are delayed by 1500 ms.
							handler.sendMessageDelayed(message, 1500);
						} else {
							// An empty fetch only closes the header and footer; outarray is left
							// as it was.
							Message message = new Message();
							message.what = 908;
							handler.sendMessageDelayed(message, 1500);
						}
					}
					super.onNewStarSelectBean(newStarSelectBean);
				}

				@Override
				public void onException(Exception e) {
					// Message 988 shows a network toast and stops both the refresh and the
					// load-more animations.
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

	/**
	 * Asks for items after the last item's game id, e.g. a list ending in game id 57 requests "up"
	 * with "57"; an empty or null list sends id 0.
	 */
	@Override
	public void onLoadMore() {
		int id = 0;
		if (outarray != null && outarray.size() > 0) {
			id = outarray.size() - 1;
			id = outarray.get(id).getGame_id();
		}
		DataSourceUtil.getstarlist(activity, "up", id + "",
				new DataSourceListener() {

					@Override
					public void onNewStarSelectBean(
							NewStarSelectBean newStarSelectBean) {
						if (newStarSelectBean != null) {
							ArrayList<StarSelectBean> array = (ArrayList<StarSelectBean>) newStarSelectBean
									.getList();
							// A non-null bean with a null list posts no message; only a null bean
							// posts 908.
							if (array != null) {
								Message message = new Message();
								if (array.size() > 0) {
									for (int i = 0; i < array.size(); i++) {
										// Appends the fetched items in their order to the end of
										// outarray, in place.
										outarray.add(array.get(i));
									}
									message.what = 102;
								} else {
									message.what = 908;
								}
								handler.sendMessageDelayed(message, 1500);
							}
						} else {
							Message message = new Message();
							message.what = 908;
							handler.sendMessageDelayed(message, 1500);
						}
						super.onNewStarSelectBean(newStarSelectBean);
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

	/**
	 * Runs all view updates for the posted codes: 99 rebuilds the tiles, 100 hides the panel and
	 * binds the list, 101 does nothing, 102 rebinds and closes the header and footer, 908 only
	 * closes them, 909 also turns load-more off, 999 redraws the rows, 987 shows the retry panel,
	 * and 988 shows a toast and closes the header and footer.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 99) {
				initLayout();
			} else if (msg.what == 100) {
				if (netview != null) {
					netview.setVisibility(View.GONE);
					if (listAdapter != null) {
						listAdapter.setArrayList(outarray);
					}
				}
			} else if (msg.what == 101) {
				// nothing to do for the carousel data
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
				if (listView != null && listAdapter != null) {
					// ArrayList.clone is shallow, so the adapter's copy holds the same
					// StarSelectBean objects as outarray; changes to those objects show after
					// notifyDataSetChanged, while added or removed items need setArrayList.
					listAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 987) {
				// Both failure codes call resumeConnection before they update the UI.
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			} else if (msg.what == 988) {
				if (getActivity() != null) {
					((LOLApplication) getActivity().getApplication())
							.showToast("糟糕，网络不给力啊");
				}
				AsyncHttpRunner.resumeConnection();
				listView.stopRefresh();
				listView.stopLoadMore();
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs PreferenceUtil.verifyStates on outarray off the main thread, then posts 999 even when
	 * the activity is gone, so the rows are redrawn with whatever states the items now hold.
	 */
	private void verifyState() {
		if (outarray != null) {
			new Thread() {
				@Override
				public void run() {
					if (getActivity() != null) {
						PreferenceUtil.verifyStates(outarray, getActivity());
					}
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	private OnClickListener MyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null) {
				return;
			}
			Recommand re = (Recommand) v.getTag();
		}
	};

	/**
	 * Binds outarray items to list_item rows and also handles clicks on each row's install button.
	 */
	class BoutiqueAdapter extends BaseAdapter implements OnClickListener {

		ArrayList<StarSelectBean> arrayList;
		Activity activity;

		public ArrayList<StarSelectBean> getArrayList() {
			return arrayList;
		}

		/**
		 * Because it copies, in-place edits to outarray by onRefresh and onLoadMore do not change
		 * getCount until the handler calls this again; a null argument throws.
		 */
		public void setArrayList(ArrayList<StarSelectBean> arrayList) {
			this.arrayList = (ArrayList<StarSelectBean>) arrayList.clone();
			notifyDataSetChanged();
		}

		public BoutiqueAdapter(Activity activity,
				ArrayList<StarSelectBean> arrayList) {
			this.arrayList = (ArrayList<StarSelectBean>) arrayList.clone();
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
			return 0;
		}

		/**
		 * Position 3 reports its own view type, so its row is reused only for position 3;
		 * onRefresh keeps the same item at index 3 across refreshes.
		 */
		@Override
		public int getItemViewType(int position) {
			if (position == 3) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (activity == null) {
				return convertView;
			}
			ViewHolder hold;
			if (convertView == null) {
				hold = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.list_item, null);
				hold.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				hold.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				hold.image = (ImageView) convertView.findViewById(R.id.image);
				hold.name = (TextView) convertView.findViewById(R.id.name);
				hold.score = (RatingBar) convertView.findViewById(R.id.score);
				hold.size = (TextView) convertView.findViewById(R.id.size);
				hold.install = (Button) convertView.findViewById(R.id.install);
				hold.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(hold);
			} else {
				hold = (ViewHolder) convertView.getTag();
			}
			if (arrayList == null || arrayList.size() <= 0) {
				return convertView;
			}
			StarSelectBean ssb = arrayList.get(position);
			if (ssb == null) {
				return convertView;
			}

			hold.name.setText(ssb.getTitle());
			hold.install.setTag(ssb);
			// The install button's id is set to the row position.
			hold.install.setId(position);
			if (hold.root != null) {
				hold.root.setTag(ssb);
				hold.root.setBackgroundResource(R.drawable.list_bg_color);
				// The row click reads the game id from the row's tag when it is clicked, so a
				// reused row opens the item it shows now.
				hold.root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("gameid",
								((StarSelectBean) v.getTag()).getGame_id());
						intent.setClass(BoutiqueAdapter.this.activity,
								GameInfoActivity.class);
						BoutiqueAdapter.this.activity.startActivity(intent);
					}
				});
			}
			hold.install.setOnClickListener(this);
			// Text turns white while pressed and returns to #ff5757 on release or cancel;
			// returning false lets the click still fire.
			hold.install.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:
						((Button) v).setTextColor(Color.parseColor("#ffffff"));
						break;
					case MotionEvent.ACTION_UP:
						((Button) v).setTextColor(Color.parseColor("#ff5757"));
						break;
					case MotionEvent.ACTION_CANCEL:
						((Button) v).setTextColor(Color.parseColor("#ff5757"));
						break;
					default:
						break;
					}
					return false;
				}
			});
			hold.root.setBackgroundResource(R.drawable.list_bg_color);

			// Each download state sets the button label, background and clickability;
			// FLAG_INSTALLING is the only state that makes the button unclickable.
			switch (ssb.getState()) {
			case Constans.FLAG_UNDOWNLOAD:// 初始状态
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.install.setText("安装");
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				break;
			case Constans.FLAG_DOWNLOADING:// 下载中
				hold.install.setClickable(true);
				// With a schedule the button shows it as a percentage, e.g. "42" shows "42%"; a
				// null or empty schedule shows the pause label.
				if (ssb.getSchedule() != null && !ssb.getSchedule().equals("")) {
					String num = ssb.getSchedule().toString().trim();
					hold.install.setText(num + "%");
					hold.install.setTextColor(Color.parseColor("#ffb2b2"));
					hold.install.setBackgroundResource(R.drawable.btn_installing);
				} else {
					hold.install.setText("暂停");
					hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				}
				hold.size.setText(ssb.getSize());
				break;
			case Constans.FLAG_DOWNLOADPAUSE:// 暂停
				hold.install.setTextColor(Color.parseColor("#ff5757"));
				hold.install.setText("继续");
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.size.setText(ssb.getSize());
				break;
			case Constans.FLAG_INSTALLED:// 安装完成
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.install.setText("打开");
				break;
			case Constans.FLAG_ERROR:// 准备下载
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.install.setText("安装");
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				break;
			case Constans.FLAG_DOWNLOADED:// 下载完成
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.install.setText("安装");
				break;
			case Constans.FLAG_INSTALLING:// 安装中
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setText("安装中");
				hold.install.setClickable(false);
				hold.install.setBackgroundResource(R.drawable.btn_installing);
				break;
			case Constans.FLAG_INSTALLFINISH:// 安装完成
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setText("打开");
				break;
			case Constans.FLAG_INSTALLFAIL:// 安装失败
				hold.install.setClickable(true);
				hold.install.setBackgroundResource(R.drawable.btn_install_selector);
				// The failure toast appears every time such a row is bound, including while
				// scrolling.
				Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
				hold.score.setVisibility(View.VISIBLE);
				hold.size.setText(ssb.getSize());
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.install.setText("安装");
				break;
			default:
				hold.size.setTextColor(Color.parseColor("#999999"));
				hold.size.setText(ssb.getSize());
				break;
			}
			hold.content.setText(ssb.getDescription());
			// An OutOfMemoryError from displayImage is printed, and the row is still returned
			// without its image.
			try {
				imageLoader.displayImage(ssb.getThumb(), hold.image, options1);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// The star value is halved for the rating bar, e.g. 7 gives 3.5 stars.
			hold.score.setRating(ssb.getStar() / 2.0F);
			return convertView;
		}

		/**
		 * Only buttons tagged with an item of type 0 act: undownloaded or error items start a
		 * download at schedule "0", downloading items pause, paused items resume from
		 * Util.getProgress, installed items launch, and downloaded items install; other states do
		 * nothing.
		 */
		@Override
		public void onClick(View v) {
			if (!(v.getTag() instanceof StarSelectBean)) {
				return;
			}
			StarSelectBean ssb = ((StarSelectBean) v.getTag());
			if (v instanceof Button && ssb.getType() == 0) {
				switch (ssb.getState()) {
				case Constans.FLAG_UNDOWNLOAD:
					ssb.setState(Constans.FLAG_DOWNLOADING);
					ssb.setSchedule("0");
					if (activity != null) {
						DownLoadUtils.addDownLoadTask(activity, ssb.getThumb(),
								ssb.getPackagename(), ssb.getTitle(),
								ssb.getGame_url());
						AnalyticsUtil.analyticsDownload(activity,
								ssb.getTitle());
					}
					break;
				case Constans.FLAG_DOWNLOADING:
					ssb.setState(Constans.FLAG_DOWNLOADPAUSE);
					if (activity != null) {
						DownLoadUtils.pauseDownLoadTask(activity,
								ssb.getGame_url());
					}
					break;
				case Constans.FLAG_DOWNLOADPAUSE:
					ssb.setSchedule("" + Util.getProgress(ssb.getGame_url(),
							ssb.getSize()));
					ssb.setState(Constans.FLAG_DOWNLOADING);
					if (activity != null) {
						DownLoadUtils.continueDownLoadTask(activity,
								ssb.getGame_url());
					}
					break;
				case Constans.FLAG_INSTALLED:
					PackageManager pm = activity.getPackageManager();
					Intent intent = new Intent();
					// getLaunchIntentForPackage returns null when the package has no launch
					// activity, so nothing is started in that case.
					intent = pm.getLaunchIntentForPackage(ssb.getPackagename());
					if (intent != null) {
						activity.startActivity(intent);
					}
					break;
				case Constans.FLAG_ERROR:
					ssb.setState(Constans.FLAG_DOWNLOADING);
					ssb.setSchedule("0");
					if (activity != null) {
						DownLoadUtils.addDownLoadTask(activity, ssb.getThumb(),
								ssb.getPackagename(), ssb.getTitle(),
								ssb.getGame_url());
						AnalyticsUtil.analyticsDownload(activity,
								ssb.getTitle());
					}
					break;
				case Constans.FLAG_DOWNLOADED:
					DownLoadUtils.install(activity, ssb.getGame_url());
					break;
				}

				// Sends the changed state to fixlist together with the speed text, which fixlist
				// splits only when it holds a '-' after its first character.
				if (ssb != null) {
					fixlist(ssb.getGame_url(), ssb.getState(), ssb.getSpeed()
							+ "");
				}

			}
		}

	}

	/**
	 * Updates the first type-0 item whose game URL matches; a str with '-' after index 0, such as
	 * "120-45-3M-7M", sets speed "120", schedule "45", downsize "3M" and size "7M" and must have
	 * at least four parts. A str like "-1" or one with no '-' changes only the state.
	 */
	@Override
	public void fixlist(String gameUrl, int state, String str) {
		if (outarray != null) {
			for (StarSelectBean sb : outarray) {
				if (sb.getType() == 0 && sb.getGame_url().equals(gameUrl)) {
					sb.setState(state);
					if (str.indexOf("-") > 0) {
						String[] strs = str.split("-");
						sb.setSpeed(strs[0]);
						sb.setSchedule(strs[1]);
						sb.setDownsize(strs[2]);
						sb.setSize(strs[3]);
					}
					break;
				}
			}

			// Pushes the change to the adapter, or creates and attaches the adapter if there is
			// none yet.
			if (listAdapter != null) {
				listAdapter.setArrayList(outarray);
			} else {
				listAdapter = new BoutiqueAdapter(getActivity(), outarray);
				listView.setAdapter(listAdapter);
			}
		} else {
			// With no outarray, it takes the adapter's copy as outarray, updates it the same way
			// and binds it back.
			if (listAdapter != null) {
				outarray = listAdapter.getArrayList();
				if (outarray != null) {
					for (StarSelectBean sb : outarray) {
						if (sb.getType() == 0 && sb.getGame_url().equals(gameUrl)) {
							sb.setState(state);
							if (str.indexOf("-") > 0) {
								String[] strs = str.split("-");
								sb.setSpeed(strs[0]);
								sb.setSchedule(strs[1]);
								sb.setDownsize(strs[2]);
								sb.setSize(strs[3]);
							}
							break;
						}
					}
					listAdapter.setArrayList(outarray);
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages so the carousel seems endless; page p shows item p %
	 * viewList.size(), e.g. page 301 with 4 items shows item 1.
	 */
	class MyImagePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = getActivity().getLayoutInflater().inflate(
					R.layout.recommend_item_pager, view, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// With no item for the page, the inflated layout is returned without being added to
			// the container.
			if (viewList == null || viewList.size() <= 0
					|| viewList.get(position % viewList.size()) == null) {
				return imageLayout;
			}
			try {
				imageLoader.displayImage(viewList.get(position % viewList.size()).getThumb(),
								imageView, options2);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			imageView.setTag(viewList.get(position % viewList.size()));
			imageView.setClickable(true);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ShufflingBean s = (ShufflingBean) v.getTag();
					Intent intent = new Intent();
				}
			});
			// The page is inserted as the container's first child.
			view.addView(imageLayout, 0);
			return imageLayout;
		}
	}

	class SpecialHolder {
		ImageView image;
		TextView date, total, content;
	}

	/**
	 * Both startScroll overloads pass mDuration in milliseconds to the superclass, so every scroll
	 * takes that time whatever duration is asked for; setmDuration changes it for later scrolls.
	 */
	class FixedSpeedScroller extends Scroller {

		private int mDuration = 1500; // 这里可以随意更改，数越大，滚动越慢,1500为默认值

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

	/**
	 * Returns false for every back press.
	 */
	@Override
	public boolean onBackPressed() {
		return false;
	}

}
