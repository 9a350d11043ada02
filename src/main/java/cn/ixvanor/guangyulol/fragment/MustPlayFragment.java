/*
 * Shows a pull-to-refresh list of MustPlayBean entries, and tapping an entry opens its detail
 * activity. Loads go through DataSourceUtil.getMustPlayList in three modes: a full reload, "down"
 * anchored on the first entry's create time, and "up" anchored on the last. Each callback edits
 * the shared outMustList and then posts a numbered message to the handler, which runs the view
 * work: it shows or hides the network panel, stops the XListView spinners, and turns paging off.
 * The adapter keeps its own copy of the list, so new entries only show after a message passes
 * outMustList back to it.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.MustPlayInfoActivity;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.bean.MustPlayBean;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MustPlayFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener{
	/**
	 * Unlike a singleton, each call returns a new fragment, so every caller gets its own list
	 * state.
	 */
	public static MustPlayFragment getInstance(){
		
		MustPlayFragment guideFragment = new MustPlayFragment();
		return guideFragment;
	}
	
	XListView xlistView;
	
	RelativeLayout refresh;
	ImageView netImage;
	View netview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		AnalyticsUtil.analyticsFragment(activity, "MustPlayFragment");
		ViewGroup v=(ViewGroup)inflater.inflate(R.layout.mustplay, null);
		xlistView = (XListView) v.findViewById(R.id.play_list);
		xlistView.setPullLoadEnable(true);
		xlistView.setPullRefreshEnable(true);
		// Made non-null at once so onRefresh and onLoadMore can size it before any load has
		// finished.
		outMustList = new ArrayList<MustPlayBean>();
		xlistView.setXListViewListener(this);
		netview = v.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// On a failed first load this button is shown (message 987); tapping it hides the button
		// again, switches back to the loading image and retries the full load.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initMustData();
			}
		});
		
		initMustData();
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are offset by one, so position 0 opens nothing and position 3
				// opens outMustList entry 2; lookups go to outMustList, not the adapter's copy.
				if(position-1>=0){
					if(outMustList.get(position-1)!=null){
						Intent i = new Intent();
						int mid = outMustList.get(position - 1).getId();
						i.putExtra("id", mid);
						i.setClass(getActivity(), MustPlayInfoActivity.class);
						startActivity(i);
					}
				}
			}
		
		});
		return v;
	}
	
	/**
	 * Callbacks only post codes here and the view changes happen in handleMessage: 101 first data,
	 * 602 more loaded, 603 refreshed, 908 failed page, 909 nothing older, 910 nothing newer, 987
	 * failed first load. The no-arg Handler binds to the Looper of the thread that builds the
	 * fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==101){
				netview.setVisibility(View.GONE);
				// A new adapter is made on each successful full load, so the list shows a fresh
				// copy after a retry.
				mustPlayAdapter = new MustPlayListAdapter(outMustList);
				xlistView.setAdapter(mustPlayAdapter);
			}else if (msg.what == 602) {
				xlistView.stopLoadMore();
				if(mustPlayAdapter!=null){
					mustPlayAdapter.setMustList(outMustList);
				}
			}else if (msg.what == 603) {
				if(mustPlayAdapter!=null){
					xlistView.stopRefresh();
					mustPlayAdapter.setMustList(outMustList);
				}
			}else if (msg.what == 908) {// 网络异常
				if (getActivity() != null) {
					((LOLApplication) getActivity().getApplication())
							.showToast("网络异常了一下");
				}
				// Spinners are only stopped once an adapter exists; a failed page before the first
				// load leaves them as they are.
				if (xlistView != null&&mustPlayAdapter!=null) {
					xlistView.stopRefresh();
					xlistView.stopLoadMore();
				}
				// Both failure paths call resumeConnection before anything else is retried.
				AsyncHttpRunner.resumeConnection();
			} else if (msg.what == 909) {
				if (getActivity() != null) {
					((LOLApplication) getActivity().getApplication())
							.showToast("没有更多数据");
				}
				if(mustPlayAdapter!=null&&xlistView!=null){
					xlistView.stopLoadMore();
					// Turning off pull-to-load ends paging; nothing in this fragment turns it back
					// on.
					xlistView.setPullLoadEnable(false);
				}
			} else if (msg.what == 910) {
				if (getActivity() != null) {
					((LOLApplication) getActivity().getApplication())
							.showToast("没有数据需要刷新");
				}
				if(mustPlayAdapter!=null&&xlistView!=null){
					xlistView.stopRefresh();
					// Likewise, a refresh that returns nothing turns pull-to-refresh off for the
					// rest of this view's life.
					xlistView.setPullRefreshEnable(false);
				}
			}else if(msg.what==987){
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};

	Activity activity;

	ArrayList<String> arrayList;
	ArrayList<String> outtitle;
	ArrayList<MustPlayBean> outMustList;

	/**
	 * The list is replaced with an empty one before the request, and a non-empty result then
	 * replaces it as a whole. An empty or null result sends no message, so the network panel stays
	 * visible.
	 */
	protected void initMustData() {
		outMustList = new ArrayList<MustPlayBean>();
		DataSourceUtil.getMustPlayList(activity,"",0, new DataSourceListener(){
			@SuppressWarnings("unchecked")
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					outMustList = (ArrayList<MustPlayBean>) list;
					Message message = new Message();
					message.what = 101;
					handler.sendMessage(message);
				}
				super.onComplete(list);
			};
			@Override
			public void onException(Exception e) {
				Message message = new Message();
				message.what = 987;
				handler.sendMessage(message);
				super.onException(e);
			}
		});
		
	}

	protected void verifyState() {
	}

	MustPlayListAdapter mustPlayAdapter;

	class MustPlayListAdapter extends BaseAdapter {

		ArrayList<MustPlayBean> mustList;

		public ArrayList<MustPlayBean> getMustList() {
			return mustList;
		}

		public void setMustList(ArrayList<MustPlayBean> incomeList) {
			// Both the constructor and setter hold a shallow clone, so later edits to outMustList
			// from callbacks do not reach the rows until the handler passes the list in again.
			this.mustList = (ArrayList<MustPlayBean>) incomeList.clone();
			notifyDataSetChanged();
		}

		public MustPlayListAdapter(ArrayList<MustPlayBean> incomelist) {
			this.mustList = (ArrayList<MustPlayBean>) incomelist.clone();
		}

		@Override
		public int getCount() {
			return mustList.size();
		}

		@Override
		public Object getItem(int position) {
			return mustList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; clicks are resolved by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MustPlayHolder holder;
			if (convertView == null) {
				holder = new MustPlayHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.mustplay_item, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.total = (TextView) convertView.findViewById(R.id.total);
				convertView.setTag(holder);
			} else {
				holder = (MustPlayHolder) convertView.getTag();
			}
			MustPlayBean mustPlay = mustList.get(position);

			holder.content.setText(mustPlay.getDescription());
			// The raw create time set here is replaced two lines down by the formatted date cut at
			// its first space, so only the part before that space is shown.
			holder.date.setText(String.valueOf(mustPlay.getCreate_time()));
			// The total count is shown with a fixed unit suffix appended.
			holder.total.setText(String.valueOf(mustPlay.getTotal()) + "款");
			String date = Util.getSimpleDatatoSeconds(mustPlay.getCreate_time());
			holder.date.setText(date.subSequence(0, date.indexOf(" ")));

			// An OutOfMemoryError from image display is caught and printed, so the row is still
			// returned without its picture.
			try {
				imageLoader.displayImage(mustPlay.getThumb(), holder.image,
						options2);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return convertView;
		}
	}

	class MustPlayHolder {
		ImageView image;
		TextView date;
		TextView content;
		TextView total;
	}

	class Holder {
		ImageView image;
		TextView name;
		TextView size;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		// verifyState has an empty body here, so onResume adds nothing before the superclass call.
		verifyState();
		super.onResume();
	}

	@Override
	public void fixlist(String itemname, int id, String apppath) {
	}

	MyReceiver mReceiver;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onRefresh() {
		// no loaded item to refresh from yet: start from time 0
		long firstTime = 0L;
		// The request is anchored on the first entry's create time and sent with "down". New
		// entries go in front, in the order they came, so the next refresh anchors on the newest.
		if (outMustList != null && outMustList.size() > 0) {
			// Taken from outMustList, the shared list, which refresh results are inserted into,
			// not from the adapter's copy.
			firstTime = outMustList.get(0).getCreate_time();
		}
		DataSourceUtil.getMustPlayList(getActivity(), "down",firstTime, new DataSourceListener(){
			@SuppressWarnings("unchecked")
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						// 在这里设置最新的数据内容
						outMustList.add(i, (MustPlayBean) list.get(i));
					}
					Message message = new Message();
					message.what = 603;
					// The 603 message is delayed by 1500 ms, so the spinner stays visible at least
					// that long even on a quick reply; a failure posts 908 right away.
					handler.sendMessageDelayed(message, 1500);
				}else{
					Message message = new Message();
					message.what = 910;
					handler.sendMessageDelayed(message, 1500);
				}
				super.onComplete(list);
			};
			@Override
			public void onException(Exception e) {
				Message message = new Message();
				message.what = 908;
				handler.sendMessage(message);
				super.onException(e);
			}
		});
	}

	/**
	 * Pages older entries: anchors on the last entry's create time, or 0 when the list is empty,
	 * and asks with "up". Returned items are appended in order before the delayed 602 message
	 * hands the grown list to the adapter, while an empty reply posts 909 and turns off further
	 * loading.
	 */
	@Override
	public void onLoadMore() {
		long lastTime;
		if (outMustList == null || outMustList.size() <= 0) {
			lastTime = 0L;
		} else {
			lastTime = outMustList.get(outMustList.size() - 1).getCreate_time();
		}
		DataSourceUtil.getMustPlayList(activity,"up",lastTime, new DataSourceListener(){
			@SuppressWarnings("unchecked")
			public <E> void onComplete(List<E> list) {
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						outMustList.add((MustPlayBean) list.get(i));
					}
					Message message = new Message();
					message.what = 602;
					handler.sendMessageDelayed(message, 1500);
				}else{
					Message message = new Message();
					message.what = 909;
					handler.sendMessageDelayed(message, 1500);
				}
				super.onComplete(list);
			};
			@Override
			public void onException(Exception e) {
				Message message = new Message();
				message.what = 908;
				handler.sendMessage(message);
				super.onException(e);
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}
	


}
