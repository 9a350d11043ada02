/*
 * Shows a ranked list of games, each with a rating, size, description and an install button whose
 * label and look follow the item's download or install state. initRankData asks DataSourceUtil for
 * the list; on success it stores it in outRanking, builds a RankingListAdapter from a copy, and
 * starts verifyState, which recomputes states on a worker thread. Views change only through the
 * handler, by message code. MyReceiver is built around this fragment and registered for a download
 * action. fixlist writes a new state and progress into the item that matches a game URL and hands
 * the adapter a fresh copy of outRanking.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.adapter.ViewHolder;
import cn.ixvanor.guangyulol.bean.RankBean;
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
import java.util.List;

/**
 * Both the fragment and its adapter implement OnClickListener. The fragment's own onClick,
 * onRefresh and onLoadMore are empty, and onCreateView turns off pull refresh and pull load.
 */
@SuppressLint("ValidFragment")
public class RankFragment extends BaseFragment implements IXListViewListener,OnClickListener{
	
	Activity activity;
	RelativeLayout refresh;
	ImageView netImage;
	
	/**
	 * Message codes are 103 (hide the network view and attach the adapter), 908 and 910 (toasts),
	 * 999 (push outRanking into the adapter) and 987 (show the retry area with the slow-network
	 * image). The no-argument Handler binds to the Looper of the thread that creates the fragment,
	 * so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 103) {
				netview.setVisibility(View.GONE);
				xlistView.setAdapter(rankAdapter);
			}else if (msg.what == 908) {
				// getActivity() returns null once the fragment is detached, and a queued message
				// can still arrive after that.
				if(getActivity()!=null){
					((LOLApplication) getActivity().getApplication()).showToast("网络异常了一下");
				}
				AsyncHttpRunner.resumeConnection();
			}else if (msg.what == 910) {
				if(getActivity()!=null){
					((LOLApplication) getActivity().getApplication()).showToast("没有数据需要刷新");
				}
			}else if (msg.what == 999) {
				// rankAdapter stays null until the first non-empty load. A 999 sent from onResume
				// before then does nothing.
				if(rankAdapter!=null){
					rankAdapter.setRankingList(outRanking);
					rankAdapter.notifyDataSetChanged();
				}
			}else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
				
			}
		};
	};
	
	
	
	XListView xlistView;
	/**
	 * Returns a new fragment on every call. No instance is cached.
	 */
	static public RankFragment getInstance() {
		RankFragment rankFragment = new RankFragment();
		return rankFragment;
	}
	
	RankingListAdapter rankAdapter;
	View netview;
	/**
	 * outRanking is replaced by each load and changed in place by verifyState's worker thread and
	 * by fixlist. The adapter only ever sees copies made by setRankingList.
	 */
	ArrayList<RankBean> outRanking;
	MyReceiver mReceiver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		mReceiver = new MyReceiver(this);
		IntentFilter filter=new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		// Registered on the activity each time the view is built; onDestroyView unregisters it.
		getActivity().registerReceiver(mReceiver, filter); 
		container = (ViewGroup) inflater.inflate(R.layout.ranking, null);
		xlistView = (XListView) container.findViewById(R.id.ranking_list);
		
		netview = container.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// Tapping the retry area hides it, shows the loading image and requests the list again.
		// Another failure sends 987, which shows the retry area again.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initRankData();
			}
		});
		xlistView.setPullLoadEnable(false);
		xlistView.setPullRefreshEnable(false);
		// The list starts empty, so verifyState from onResume and fixlist from the receiver have a
		// non-null list before the first load returns.
		outRanking = new ArrayList<RankBean>();
		initRankData();
		
		return container;
	}
	
	/**
	 * The listener callbacks never touch views directly; they post message codes to the handler.
	 */
	protected void initRankData() {
		DataSourceUtil.getRanklist(getActivity(), new DataSourceListener() {
			 @Override
			public <E> void onComplete(java.util.List<E> list) {
				// A null or empty result changes nothing, so the network view stays on screen and
				// no adapter is attached.
				if (list != null && list.size()>0) {
					// The callback's list becomes outRanking as it is, so it must be an ArrayList
					// of RankBean.
					outRanking = (ArrayList<RankBean>) list;
					rankAdapter = new RankingListAdapter(outRanking);
					// verifyState's thread starts before 103 is sent. The adapter can therefore be
					// attached with the old states and redrawn later by 999.
					verifyState();
					Message msg = new Message();
					msg.what = 103;
					handler.sendMessage(msg);
				}
				super.onComplete(list);
				
			}

			

			@Override
			public void onException(Exception e) {
				
				// Any load failure sends 987, which brings up the retry area.
				Message msg = new Message();
				msg.what = 987;
				handler.sendMessage(msg);
				super.onException(e);
				
			}
		});
		
		
	}
	
	/**
	 * Recomputes each item's state of outRanking in place on a worker thread. Message 999 then
	 * copies the list into the adapter on the handler's thread. Does nothing when outRanking is
	 * null.
	 */
	protected void verifyState() {
		if(outRanking!=null){
			new Thread(){
				public void run() {
					// ArrayList.clone is shallow, so the adapter's copy holds the same RankBean
					// objects. State changes made here show up in rows that are redrawn even
					// before 999 arrives.
					PreferenceUtil.verifyStates(outRanking, activity);
					Message msg = new Message();
					msg.what = 999;
					handler.sendMessage(msg);
				};
			}.start();
		
		}
	}
	


		/**
		 * Binds one row per RankBean from its own shallow copy of the list. Adding or removing
		 * items in outRanking reaches it only through setRankingList, but the bean objects
		 * themselves are shared.
		 */
		class RankingListAdapter extends BaseAdapter implements OnClickListener{
			
			ArrayList<RankBean> rankingList;
			

			public ArrayList<RankBean> getRankingList() {
				return rankingList;
			}
			public void setRankingList(ArrayList<RankBean> rankingList) {
				this.rankingList = (ArrayList<RankBean>) rankingList.clone();
			}
			
			public RankingListAdapter(ArrayList<RankBean> rankingList) {
				this.rankingList = (ArrayList<RankBean>) rankingList.clone();
			}
			
			@Override
			public int getCount() {
				return rankingList.size();
			}
			
			@Override
			public Object getItem(int arg0) {
				return rankingList.get(arg0);
			}
			
			@Override
			public long getItemId(int arg0) {
				// Every row reports id 0.
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder stored in the view's tag. Only new rows
				// inflate rank_item and look up their child views.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(RankFragment.this.getActivity()).inflate(R.layout.rank_item, null);
					
					holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
					holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
					holder.ranking = (TextView) convertView.findViewById(R.id.ranking);
					
					holder.image = (ImageView) convertView.findViewById(R.id.image);
					holder.score = (RatingBar) convertView.findViewById(R.id.score);
					holder.name = (TextView) convertView.findViewById(R.id.name);
					holder.size = (TextView) convertView.findViewById(R.id.size);
					holder.install = (Button) convertView.findViewById(R.id.install);
					holder.content = (TextView) convertView.findViewById(R.id.content);
					
					// A focusable button inside a list row would take the row's focus. Turning it
					// off lets taps on the rest of the row reach the row.
					holder.install.setFocusable(false);
					
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				RankBean rb = rankingList.get(position);
				holder.content.setText(rb.getDescription());
				// The star value is halved for the rating bar, so a star value of 8 shows 4 stars.
				holder.score.setRating(rb.getStar() / 2);
				holder.name.setText(rb.getTitle());
				holder.size.setText(rb.getSize());
				// If the image call throws, the stack trace is printed and the row is bound
				// without a new image.
				try {
					
					imageLoader.displayImage(rb.getThumb(), holder.image,options1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				holder.install.setOnClickListener(this);
				// The touch listener only recolors the text while the button is pressed. Returning
				// false lets the button's normal press and click handling continue.
				holder.install.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
						case MotionEvent.ACTION_DOWN:
							((Button)v).setTextColor(Color.parseColor("#ffffff"));
								break;
						case MotionEvent.ACTION_CANCEL:
							((Button)v).setTextColor(Color.parseColor("#ff5757"));
							
							break;
						case MotionEvent.ACTION_UP:
							((Button)v).setTextColor(Color.parseColor("#ff5757"));
							break;
						}
						return false;
					}
				});
				
				holder.root.setBackgroundResource(R.drawable.list_bg_color);
				// The bean is kept in the tags of both the button and the row, so each click
				// handler reads the item the row shows now. The button's id becomes its row
				// position.
				holder.install.setTag(rb);
				holder.install.setId(position);
				holder.root.setTag(rb);
				holder.root.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// The bean is read from the tag, which is reset on every bind, rather than
						// taken from the rb outside this listener.
						RankBean rb = (RankBean) v.getTag();
						int gameid = rb.getId();
						intent.putExtra("gameid", gameid);
						intent.setClass(activity, GameInfoActivity.class);
						startActivity(intent);
					}
				});
				// the install button reflects the item's download/install state
				switch (rb.getState()) {
				
				case Constans.FLAG_UNDOWNLOAD:
					holder.install.setText("安装");
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.size.setText(rb.getSize());
					break;
				case Constans.FLAG_INSTALLFINISH:
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.install.setTextColor(Color.parseColor("#ff5757"));
					holder.install.setText("打开");
					
					break;
				case Constans.FLAG_INSTALLING:
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setText("安装中");
					holder.install.setClickable(false);
					holder.install.setBackgroundResource(R.drawable.btn_installing);
					break;
				case Constans.FLAG_DOWNLOADING:
					holder.install.setClickable(true);
					// During a download, a non-empty schedule becomes a percent label, so "42"
					// shows "42%". An empty schedule shows the pause label instead.
					if(rb.getSchedule()!=null&&!rb.getSchedule().equals("")){
						String num = rb.getSchedule().toString().trim();
						holder.install.setTextColor(Color.parseColor("#ffb2b2"));
						holder.install.setBackgroundResource(R.drawable.btn_installing);
						holder.install.setText(num+"%");
					}else {
							
						holder.install.setText("暂停");
						holder.install.setBackgroundResource(R.drawable.btn_install_selector);
						
					}
					
					break;
				case Constans.FLAG_DOWNLOADPAUSE:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.install.setText("继续");
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setTextColor(Color.parseColor("#ff5757"));
					break;
				case Constans.FLAG_INSTALLED:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setText("打开");
					break;
				case Constans.FLAG_INSTALLFAIL:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					// A toast is shown each time a failed row is bound, including when the row is
					// recycled or redrawn.
					Toast.makeText(activity, "安装失败", 1).show();
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setText("安装");
					break;
				
				case Constans.FLAG_ERROR:
					// Calls fixlist with state 0 and an empty speed. Since "" has no '-', only the
					// state changes, and then the whole list is redrawn.
					fixlist(rb.getGame_url(),0,"");
					break;
				case Constans.FLAG_DOWNLOADED:
					holder.score.setVisibility(View.VISIBLE);
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					holder.install.setText("安装");
					break;
				// Unknown states only set the size text and color. The button keeps whatever the
				// recycled view last showed.
				default:
					holder.size.setText(rb.getSize());
					holder.size.setTextColor(Color.parseColor("#999999"));
					break;
				}
				
				holder.ranking.setVisibility(View.VISIBLE);
				// The addition runs left to right, so the int sum comes first: position 2 gives
				// "3", not "21". The first three rows get larger, colored numbers.
				holder.ranking.setText(position+1+"");
				if (position==0) {
					holder.ranking.setTextColor(Color.parseColor("#ff5757"));
					holder.ranking.setTextSize(26);
				}else if(position==1){
					holder.ranking.setTextColor(Color.parseColor("#f5bf1a"));
					holder.ranking.setTextSize(26);
				}else if(position==2){
					holder.ranking.setTextSize(26);
					holder.ranking.setTextColor(Color.parseColor("#fee40b"));
				}else {
					holder.ranking.setTextSize(24);
					holder.ranking.setTextColor(Color.parseColor("#cccccc"));
				}
				return convertView;
			}



			/**
			 * A button tap moves the bean to its next state. Not downloaded starts a task at
			 * schedule "0", downloading pauses, paused resumes with its progress from
			 * Util.getProgress, installed launches the package, and downloaded starts the install.
			 * Other states change nothing here.
			 */
			@Override
			public void onClick(View v) {
				
				RankBean rb = (RankBean) v.getTag();
				// Only Buttons are handled. The row has its own listener, set in getView.
				if (v instanceof Button) {
					switch (rb.getState()) {
					case Constans.FLAG_UNDOWNLOAD:
						rb.setSchedule("0");
						rb.setState(Constans.FLAG_DOWNLOADING);
						if (RankFragment.this.activity!=null) {
							
							DownLoadUtils.addDownLoadTask(RankFragment.this.activity, rb.getThumb(), rb.getPackagename(), rb.getTitle(), rb.getGame_url());
							AnalyticsUtil.analyticsDownload(activity, rb.getTitle());
						}
						break;
						
					case Constans.FLAG_DOWNLOADING:
						rb.setState(Constans.FLAG_DOWNLOADPAUSE);
						
						if (RankFragment.this.activity!=null) {
							DownLoadUtils.pauseDownLoadTask(RankFragment.this.activity, rb.getGame_url());
						}
						break;
					
					case Constans.FLAG_DOWNLOADPAUSE:
						// Resuming fills the schedule from the progress computed for the URL and
						// size, so the percent label shows at once.
						rb.setSchedule(""+ Util.getProgress(rb.getGame_url(), rb.getSize()));
						rb.setState(Constans.FLAG_DOWNLOADING);
						if (RankFragment.this.activity!=null) {
							DownLoadUtils.continueDownLoadTask(RankFragment.this.activity, rb.getGame_url());
						}
						break;
						
					case Constans.FLAG_INSTALLED://点击打开
						if (RankFragment.this.activity!=null) {
							PackageManager pm = RankFragment.this.activity.getPackageManager();
							Intent intent = new Intent();
							// getLaunchIntentForPackage returns null when the package has no
							// launch entry, and in that case nothing starts.
							intent = pm.getLaunchIntentForPackage(rb.getPackagename());
							if (intent != null) {
								RankFragment.this.activity.startActivity(intent);
							}
						}
						break;
					case Constans.FLAG_DOWNLOADED://安装
						if (RankFragment.this.activity!=null) {
							DownLoadUtils.install(RankFragment.this.activity, rb.getGame_url());
						}
						break;
					}
					
					// Copies the new state into the entry in outRanking that has the same URL and
					// redraws the list. With shared beans, that entry is usually rb itself.
					fixlist(rb.getGame_url(), rb.getState(), rb.getSpeed()+"");
				}
			}
			
		}
		
		@Override
		public void onRefresh() {
			
		}
		
		@Override
		public void onLoadMore() {
			
		}
		@Override
		public void onClick(View v) {
			
		}
		
		class Holder {
			ImageView image;
			TextView name;
			TextView size;
		}



		/**
		 * Updates only the first item whose game URL equals url. A speed string with '-' after its
		 * first character is split as speed-schedule-downsize-size: "120-45-9M-20M" sets speed
		 * 120, schedule 45, downsize 9M and size 20M. The string needs at least four parts,
		 * because indexing sp[2] or sp[3] throws with fewer. A leading '-' (indexOf 0) is not
		 * split.
		 */
		@Override
		public void fixlist(String url, int state,String speed) {
			if(outRanking!=null){
				for (RankBean entity : outRanking) {
					if(entity.getGame_url().equals(url)){
						entity.setState(state);
						if(speed.indexOf("-")>0){
							String[] sp = speed.split("-");
							entity.setSpeed(sp[0]);
							entity.setSchedule(sp[1]);
							entity.setDownsize(sp[2]);
							entity.setSize(sp[3]);
						}
						break;
					}
				}
				// The adapter gets a fresh copy and redraws even when no URL matched.
				if(rankAdapter!=null){
					rankAdapter.setRankingList(outRanking);
					rankAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
		public void onDestroy() {
			super.onDestroy();
		}



		@Override
		public void onDestroyView() {
			// Undoes the registration made in onCreateView. The next view creation builds and
			// registers a new receiver.
			if (mReceiver!=null) {
				getActivity().unregisterReceiver(mReceiver);
			}
			super.onDestroyView();
		}



		@Override
		public void onResume() {
			
			// States are checked again on every resume, including the first one, when outRanking
			// may still be the empty list.
			verifyState();
			super.onResume();
		}

		@Override
		public boolean onBackPressed() {
			return false;
		}
		
	}
