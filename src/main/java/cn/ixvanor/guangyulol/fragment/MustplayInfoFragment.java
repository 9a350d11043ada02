/*
 * Shows one "must play" collection from the MustPlayInfoBean handed to getInstance: a header with
 * the date, description, game count and thumbnail, then one row per game whose button text and
 * style follow that game's download or install state. Button taps change the item's state, drive
 * DownLoadUtils, and then route through fixlist. Download broadcasts reach fixlist through the
 * MyReceiver registered in onCreateView. fixlist updates the matching item by URL and refreshes
 * the shared outList in place. verifyState rechecks every state on a worker thread and posts
 * message 999 so the adapter refreshes on the main thread.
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
import android.view.View;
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
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.adapter.ViewHolder;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean.MustPlayInfoItem;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean.PlayInfo;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MustplayInfoFragment extends BaseFragment {

	/**
	 * Starts at -1 and is written to and read back from the saved-state bundle under "layID".
	 */
	private int layID = -1;

	private MustplayInfoAdapter listAdapter;
	Activity activity;
	/**
	 * Set only by getInstance; when it is null, onCreateView returns the bare layout with no list,
	 * header or adapter.
	 */
	MustPlayInfoBean mInfoBean;
	private MyReceiver mReceiver;

	public MustplayInfoFragment() {
	}

	public static MustplayInfoFragment getInstance(MustPlayInfoBean mInfoBean) {
		MustplayInfoFragment fragment = new MustplayInfoFragment();
		fragment.mInfoBean = mInfoBean;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			layID = savedInstanceState.getInt("layID");
		}
		activity = getActivity();
		// Registered on every onCreateView and unregistered in onDestroyView. Download broadcasts
		// reach fixlist through this receiver.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		getActivity().registerReceiver(mReceiver, filter);
		cn.ixvanor.guangyulol.util.AnalyticsUtil.analyticsFragment(activity, "MustplayInfoFragment");
		ViewGroup root = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.mustplayinfo), null);
		// Everything that depends on the bean is built only in this block, so listView, outList
		// and listAdapter stay null without it.
		if (mInfoBean != null) {
			listView = (XListView) root.findViewById(R.id.searchinfo_list);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			// The same list object is shared by the adapter, verifyState and fixlist, so item
			// changes made in any of them show in the rows.
			outList = (ArrayList<MustPlayInfoItem>) mInfoBean.getList();
			ViewGroup headView = (ViewGroup) inflater.inflate(R.layout.mustplay_head, null);
			ImageView iv = (ImageView) headView.findViewById(R.id.image);
			PlayInfo info = mInfoBean.getInfo();
			TextView date = (TextView) headView.findViewById(R.id.date);
			// Keeps only the text before the first space of create_time; a value "A B" shows "A".
			date.setText(info.getCreate_time().subSequence(0, info.getCreate_time().indexOf(" ")));
			TextView content = (TextView) headView.findViewById(R.id.content);
			content.setText(info.getDescription());
			TextView num = (TextView) headView.findViewById(R.id.num);
			// Appends the counter word to the total, so a total of 12 shows "12款".
			num.setText(info.getTotal() + "款");
			listAdapter = new MustplayInfoAdapter(outList);
			// Called after listAdapter is assigned, so the handler's refresh on message 999 finds
			// a non-null adapter.
			verifyState();
			try {
				imageLoader.displayImage(info.getThumb(), iv, options2);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			listView.addHeaderView(headView);
			listView.setAdapter(listAdapter);
		}
		return root;
	}

	/**
	 * Does nothing when outList is null; otherwise PreferenceUtil.verifyStates runs off the main
	 * thread and only the handler touches the adapter afterwards.
	 */
	private void verifyState() {
		if (outList != null) {
			new Thread() {
				@Override
				public void run() {
					PreferenceUtil.verifyStates(outList, getActivity());
					Message msg = new Message();
					// 999 is the only code the handler acts on; it triggers notifyDataSetChanged.
					msg.what = 999;
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration in onCreateView, so each created view has exactly one
		// receiver registered for its lifetime.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * The first onResume is skipped because onCreateView has just run verifyState; each later
	 * resume runs it again.
	 */
	boolean isfrist = true;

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
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layID", layID);
	}

	@Override
	public boolean onBackPressed() {
		// Returns false, so this fragment never consumes the back press.
		return false;
	}

	ArrayList<MustPlayInfoItem> outList;
	XListView listView;

	/**
	 * Also serves as the click listener for both the row root and the install button of every row.
	 */
	class MustplayInfoAdapter extends BaseAdapter implements View.OnClickListener {
		ArrayList<MustPlayInfoItem> arrayList;

		public MustplayInfoAdapter(ArrayList<MustPlayInfoItem> array) {
			super();
			this.arrayList = array;
		}

		public ArrayList<MustPlayInfoItem> getArrayList() {
			return arrayList;
		}

		public void setArrayList(ArrayList<MustPlayInfoItem> arrayList) {
			this.arrayList = arrayList;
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
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				// A new row is inflated only when no recycled view is given; otherwise the
				// ViewHolder stored in the tag is reused.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.collection_item, null);
				holder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.install = (Button) convertView.findViewById(R.id.install);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MustPlayInfoItem mpi = arrayList.get(position);
			if (mpi != null) {
				holder.name.setText(mpi.getTitle());
				// The item is stored in the button's and the root's tags so onClick can recover it
				// without using the position.
				holder.install.setTag(mpi);
				holder.install.setId(position);
				holder.install.setOnClickListener(this);
				holder.root.setTag(mpi);
				holder.root.setBackgroundResource(R.drawable.list_bg_color);
				holder.root.setOnClickListener(this);
				// Recycled rows keep whatever the previous item set, so each case resets the
				// button's clickability, background and text.
				switch (mpi.getState()) {
				// 未下载
				case Constans.FLAG_UNDOWNLOAD:
					holder.install.setText("安装");
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					break;
				// 下载中
				case Constans.FLAG_DOWNLOADING:
					holder.install.setClickable(true);
					// A non-empty schedule is shown as a percentage; "42" becomes "42%". Without a
					// schedule, the button reads "暂停".
					if (mpi.getSchedule() != null && !mpi.getSchedule().equals("")) {
						String num = mpi.getSchedule().toString().trim();
						holder.install.setText(new StringBuilder(String.valueOf(num)).append("%").toString());
						holder.install.setBackgroundResource(R.drawable.btn_installing);
						holder.install.setTextColor(Color.parseColor("#ffb2b2"));
					} else {
						holder.install.setText("暂停");
						holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					}
					break;
				// 暂停下载
				case Constans.FLAG_DOWNLOADPAUSE:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.install.setText("继续");
					holder.install.setTextColor(Color.parseColor("#ff5757"));
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					break;
				// 已安装
				case Constans.FLAG_INSTALLED:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setText("打开");
					holder.install.setTextColor(Color.parseColor("#ff5757"));
					break;
				// 下载完成
				case Constans.FLAG_DOWNLOADED:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setTextColor(Color.parseColor("#ff5757"));
					holder.install.setText("安装");
					break;
				// 安装中
				case Constans.FLAG_INSTALLING:
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setText("安装中");
					holder.install.setClickable(false);
					holder.install.setBackgroundResource(R.drawable.btn_installing);
					break;
				// 安装完成
				case Constans.FLAG_INSTALLFINISH:
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					holder.install.setText("打开");
					break;
				// 安装失败
				case Constans.FLAG_INSTALLFAIL:
					holder.install.setClickable(true);
					holder.install.setBackgroundResource(R.drawable.btn_install_selector);
					// The toast appears every time a failed row is bound, including rebinding
					// after scrolling or a refresh.
					Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
					holder.score.setVisibility(View.VISIBLE);
					holder.size.setText(mpi.getSize());
					holder.install.setText("安装");
					break;
				// Unknown states only update the size text and leave the button as the recycled
				// view had it.
				default:
					holder.size.setText(mpi.getSize());
					break;
				}
				holder.content.setText(mpi.getFtitle());
				try {
					imageLoader.displayImage(mpi.getImage(), holder.image, options1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The star value is halved, so 8 becomes a 4.0 rating.
				holder.score.setRating(mpi.getStar() / 2.0F);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The tag is the item set in getView; the view's type tells a row tap, which opens
			// GameInfoActivity, from a button tap.
			MustPlayInfoItem ssb = (MustPlayInfoItem) v.getTag();
			if (v instanceof RelativeLayout) {
				Intent intent = new Intent();
				intent.putExtra("gameid", ssb.getId());
				intent.setClass(activity, GameInfoActivity.class);
				activity.startActivity(intent);
			} else if (v instanceof Button) {
				switch (ssb.getState()) {
				// 未下载
				case Constans.FLAG_UNDOWNLOAD:
					// The schedule is set to "0" so the rebound row immediately shows "0%" instead
					// of "暂停".
					ssb.setState(Constans.FLAG_DOWNLOADING);
					ssb.setSchedule("0");
					DownLoadUtils.addDownLoadTask(activity, ssb.getThumb(), ssb.getPackagename(),
							ssb.getTitle(), ssb.getGame_url());
					AnalyticsUtil.analyticsDownload(activity,ssb.getTitle());
					break;
				// 下载中
				case Constans.FLAG_DOWNLOADING:
					ssb.setState(Constans.FLAG_DOWNLOADPAUSE);
					DownLoadUtils.pauseDownLoadTask(activity, ssb.getGame_url());
					break;
				// 暂停下载
				case Constans.FLAG_DOWNLOADPAUSE:
					// Resuming recomputes progress from the URL and size before the state flips
					// back to downloading.
					ssb.setSchedule("" + Util.getProgress(ssb.getGame_url(), ssb.getSize()));
					ssb.setState(Constans.FLAG_DOWNLOADING);
					DownLoadUtils.continueDownLoadTask(activity, ssb.getGame_url());
					break;
				// 已安装
				case Constans.FLAG_INSTALLED:
					PackageManager pm = activity.getPackageManager();
					Intent intent = new Intent();
					// 通过包名通过PackageManager获取启动Intent
					intent = pm.getLaunchIntentForPackage(ssb.getPackagename());
					if (intent != null) {
						activity.startActivity(intent);
					}
					break;
				// 下载完成
				case Constans.FLAG_DOWNLOADED:
					DownLoadUtils.install(activity, ssb.getGame_url());
					break;
				}
				if (ssb != null) {
					// The updated state goes through fixlist so the list refreshes the same way as
					// for broadcasts. Only a speed string containing '-' also updates speed,
					// schedule and sizes.
					fixlist(ssb.getGame_url(), ssb.getState(), ssb.getSpeed() + "");
				}
			}
		}

	}

	/**
	 * Runs handleMessage on the thread that created the fragment, which lets the worker thread in
	 * verifyState trigger a UI refresh.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 999:
				if (listView != null && listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Updates only the first item whose game_url equals url. A speed like "120-45-3-7" is split in
	 * order into speed 120, schedule 45, downsize 3 and size 7. A '-' at index 0, or no '-',
	 * leaves those fields unchanged. The list is refreshed even when no URL matches.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {
		if (outList != null) {
			for (MustPlayInfoItem bean : outList) {
				if (bean.getGame_url().equals(url)) {
					bean.setState(state);
					if (speed.indexOf("-") > 0) {
						String[] speeds = speed.split("-");
						bean.setSpeed(speeds[0]);
						bean.setSchedule(speeds[1]);
						bean.setDownsize(speeds[2]);
						bean.setSize(speeds[3]);
					}
					break;
				}
			}
			if (listAdapter != null) {
				listAdapter.setArrayList(outList);
				listAdapter.notifyDataSetChanged();
			}
		}
	}

}
