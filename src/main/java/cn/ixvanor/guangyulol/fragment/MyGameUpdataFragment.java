/*
 * Shows a list of game updates and drives each row's download, pause, resume, install and launch
 * through one button whose label follows the item's state. The list comes either from the factory
 * or, when that is null, from a countdown timer that polls the application's update data source
 * every two seconds for up to a minute. Both paths post message 100 to the handler, which builds
 * the adapter. Download progress reaches the list through fixlist, which rewrites the matching
 * item and rebinds the adapter. The handler also drops finished installs (message 900) and
 * packages the application lists as deleted (message 999), then refreshes.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

/**
 * The tag and list are set as fields by the factory rather than through arguments;
 * setRetainInstance(true) in the constructor keeps this instance, and so those fields, across
 * activity recreation.
 */
@SuppressLint("ValidFragment")
public class MyGameUpdataFragment extends BaseFragment {

    /** fragment类型 */
	private int tag = -1;
	GameUpdateListAdapter adapter;
	XListView listView;
	/**
	 * arrayList is shared by the adapter, the handler, the timer and fixlist. deleteList gathers
	 * items bound in the install-finished state and is never cleared, so each later 900 message
	 * repeats removals that no longer change anything.
	 */
	ArrayList<UpdateBean.UpdateItemBean> arrayList, deleteList;
	/**
	 * A single toggle shared by every row, reset to false whenever any row is bound, so the
	 * expanded state is not kept per item.
	 */
	boolean flag;
	RelativeLayout updateLayout;
	public boolean isreceiver = false;

	public MyGameUpdataFragment() {
		setRetainInstance(true);

	}

	public void setArrayList(ArrayList<UpdateBean.UpdateItemBean> arrayList) {
		this.arrayList = arrayList;
	}

	MyCount mc;

	/**
	 * Only id 2 yields a view (see onCreateView); a null array makes the view start polling
	 * instead.
	 */
	public static MyGameUpdataFragment getInstanceint(int id, ArrayList<UpdateBean.UpdateItemBean> array) {
		MyGameUpdataFragment f = new MyGameUpdataFragment();
		f.tag = id;
		f.arrayList = array;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only tag 2 builds a view. Any other tag has no view.
		switch (tag) {
		case 2:

			// The container parameter is reused to hold the inflated root, which is inflated with
			// no parent and returned.
			container = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.gameupdate), null);
			listView = (XListView) container.findViewById(R.id.inf_list);
			updateLayout = (RelativeLayout) container.findViewById(R.id.update_lay);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			deleteList = new ArrayList<UpdateBean.UpdateItemBean>();
			if (arrayList != null) {
				Log.e("SAX", "arrayList==" + arrayList.size());
				// States are reconciled through PreferenceUtil before display; the adapter is then
				// built from the handler, after this method returns, rather than inline.
				arrayList = PreferenceUtil.verifyStates(arrayList, getActivity());
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);

			}
			if (arrayList == null) {
				// 数据尚未就绪时定时轮询应用中的更新数据
				Log.e("SAX", "MyCount==");
				// 60000 ms total with 2000 ms ticks gives up to about 30 polls before onFinish
				// gives up.
				mc = new MyCount(1000 * 60, 2000);
				mc.start();

			}
			// Only a non-null empty list shows the empty-state layout; while polling (null list)
			// it stays hidden.
			if (arrayList != null && arrayList.size() == 0) {
				updateLayout.setVisibility(View.VISIBLE);
			} else {
				updateLayout.setVisibility(View.GONE);
			}

			return container;
		}
		return null;
	}

	private void init() {
		// A new adapter is created every time message 100 arrives, replacing any earlier one.
		adapter = new GameUpdateListAdapter(arrayList);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {

		// mc is nulled once data arrives or the minute runs out, so this restarts a full minute of
		// polling only while still waiting; onPause cancels it.
		if (mc != null) {
			mc.start();
		}
		// Each resume purges packages the application has marked deleted.
		handler.sendEmptyMessage(999);

		super.onResume();
	}

	private void refreshView() {
		// Does nothing when there is no list; with no adapter yet, only the states are
		// re-verified.
		if (arrayList != null) {
			arrayList = PreferenceUtil.verifyStates(arrayList, getActivity());
			if (adapter != null){
				adapter.setArrayList(arrayList);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	class GameUpdateListAdapter extends BaseAdapter implements View.OnClickListener {

		ArrayList<UpdateBean.UpdateItemBean> listarray;

		public void setArrayList(ArrayList<UpdateBean.UpdateItemBean> arrayList) {
			this.listarray = arrayList;
			notifyDataSetChanged();
		}

		public GameUpdateListAdapter(ArrayList<UpdateBean.UpdateItemBean> listarray) {
			this.listarray = listarray;
		}

		@Override
		public int getCount() {
			return listarray.size();
		}

		@Override
		public Object getItem(int position) {
			return listarray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			flag = false;
			final GameUpdateHolder holder;
			// View-holder reuse: the child lookups run once per inflated row and are read back
			// from the tag afterwards.
			if (convertView == null) {
				holder = new GameUpdateHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.gameupdate_item, null);
				holder.expand = (LinearLayout) convertView.findViewById(R.id.expand);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.version = (TextView) convertView.findViewById(R.id.version);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.down = (Button) convertView.findViewById(R.id.down);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				holder = (GameUpdateHolder) convertView.getTag();
			}
			UpdateBean.UpdateItemBean uib = listarray.get(position);
			switch (uib.getState()) {
			case Constans.FLAG_UNDOWNLOAD:
				holder.down.setText("更新");
				break;
			case Constans.FLAG_DOWNLOADING:
				holder.down.setClickable(true);
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);

				// The schedule string is parsed as an integer progress value, e.g. "45" sets the
				// bar to 45; a non-numeric string makes parseInt throw.
				if (uib.getSchedule() != null && !uib.getSchedule().equals("")) {
					String num = uib.getSchedule().toString().trim();
					holder.progressBar.setProgress(Integer.parseInt(num));
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
				}

				holder.down.setText("暂停");

				break;
			case Constans.FLAG_DOWNLOADPAUSE:
				holder.down.setText("继续");
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.down.setClickable(true);
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);
				holder.size.setText(uib.getSize());
				holder.progressBar.setVisibility(View.GONE);
				holder.down.setText("继续");

				break;
			case Constans.FLAG_DOWNLOADED:
				holder.down.setText("安装");
				holder.size.setTextColor(Color.parseColor("#999999"));
				holder.down.setClickable(true);
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);
				holder.progressBar.setVisibility(View.GONE);

				break;
			case Constans.FLAG_INSTALLING:
				holder.down.setText("安装中");
				holder.down.setClickable(false);
				holder.down.setBackgroundResource(R.drawable.btn_installing);

				break;
			case Constans.FLAG_INSTALLFINISH:
				// 已安装完成的条目从更新列表中移除
				holder.down.setClickable(true);
				// Binding a finished row queues its removal through message 900 and fires the
				// update analytics; since getView can run many times for a row, both can repeat
				// before the row is gone.
				deleteList.add(uib);
				Message msg = new Message();
				msg.what = 900;
				handler.sendMessage(msg);
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);
				AnalyticsUtil.analyticsUpdated(getActivity(),uib.getTitle());
				holder.down.setText("打开");

				break;

			case Constans.FLAG_INSTALLFAIL:
				holder.down.setClickable(true);
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);
				// The toast appears on every bind of a failed row, not only once.
				Toast.makeText(getActivity(), "安装失败", 1).show();
				holder.down.setText("安装");
				break;
			default:
				holder.down.setText("更新");
				holder.down.setBackgroundResource(R.drawable.btn_install_selector);
				holder.down.setClickable(true);

				break;

			}

			// The button carries the item as its tag, which onClick reads, and its view id is
			// overwritten with the row position.
			holder.down.setTag(uib);

			holder.down.setId(position);
			holder.down.setOnClickListener(this);

			holder.version.setText(uib.getDescription());

			imageLoader.displayImage(uib.getThumb(), holder.image, options1);
			holder.name.setText(uib.getTitle());
			holder.size.setText(uib.getSize());

			// The same function text fills both title and content; rows without it hide the expand
			// area.
			if (uib.getFunction() != null && !uib.getFunction().equals("")) {
				holder.expand.setVisibility(View.VISIBLE);
				holder.title.setText(Html.fromHtml(uib.getFunction()));
				holder.content.setText(Html.fromHtml(uib.getFunction()));
			} else {
				holder.expand.setVisibility(View.GONE);

			}

			holder.expand.setClickable(true);
			holder.expand.setTag(uib);
			// The holder is captured so the click toggles this row's views. Expanding shows parsed
			// HTML content and changes the title to "隐藏更新"; collapsing restores the title to the
			// raw function text without HTML parsing.
			final GameUpdateHolder expandHolder = holder;
			holder.expand.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getTag() instanceof UpdateBean.UpdateItemBean) {
						UpdateBean.UpdateItemBean ubi = (UpdateBean.UpdateItemBean) v.getTag();
						if (!flag) {
							flag = true;
							expandHolder.content.setVisibility(View.VISIBLE);
							expandHolder.title.setTextColor(getActivity().getResources().getColor(R.color.text));
							expandHolder.title.setText("隐藏更新");
							expandHolder.content.setText(Html.fromHtml(ubi.getFunction()));
						} else {
							flag = false;
							expandHolder.content.setVisibility(View.GONE);
							expandHolder.title.setTextColor(Color.BLACK);
							expandHolder.title.setText(ubi.getFunction());
						}
					}
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Button clicks form a state machine: downloaded installs, finished launches, paused
			// resumes, downloading pauses, and installed or not-downloaded starts a fresh task at
			// progress 0. The new state is then pushed through fixlist.
			final UpdateBean.UpdateItemBean uib = (UpdateBean.UpdateItemBean) v.getTag();
			if (v instanceof Button) {
				switch (uib.getState()) {
				case Constans.FLAG_DOWNLOADED:
					if (getActivity() != null) {
						DownLoadUtils.install(getActivity(), uib.getGame_url());
					}
					break;
				case Constans.FLAG_INSTALLFINISH:
					if (getActivity() != null) {
						PackageManager pm = getActivity().getPackageManager();
						Intent intent = new Intent();
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity, so nothing starts in that case.
						intent = pm.getLaunchIntentForPackage(uib.getPackagename());
						if (intent != null) {
							getActivity().startActivity(intent);
						}
					}

					break;
				case Constans.FLAG_DOWNLOADPAUSE:
					if (getActivity() != null) {
						// Progress is recomputed from the partial download before resuming, so the
						// bar restarts at the real position instead of a stale value.
						uib.setSchedule("" + Util.getProgress(uib.getGame_url(), uib.getSize()));
						uib.setState(Constans.FLAG_DOWNLOADING);

						DownLoadUtils.continueDownLoadTask(getActivity(), uib.getGame_url());
						
					}

					break;
				case Constans.FLAG_DOWNLOADING:
					if (getActivity() != null) {
						uib.setState(Constans.FLAG_DOWNLOADPAUSE);

						DownLoadUtils.pauseDownLoadTask(getActivity(), uib.getGame_url());
					}

					break;
				case Constans.FLAG_INSTALLED:
					if (getActivity() != null) {
						uib.setState(Constans.FLAG_DOWNLOADING);
						uib.setSchedule("0");
						DownLoadUtils.addDownLoadTask(getActivity(), uib.getThumb(), uib.getPackagename(),
								uib.getTitle(), uib.getGame_url());
					}
					break;
				case Constans.FLAG_UNDOWNLOAD:
					if (getActivity() != null) {
						uib.setState(Constans.FLAG_DOWNLOADING);
						uib.setSchedule("0");
						DownLoadUtils.addDownLoadTask(getActivity(), uib.getThumb(), uib.getPackagename(),
								uib.getTitle(), uib.getGame_url());

						AnalyticsUtil.analyticsUpdate(getActivity(),uib.getTitle());
					}
					break;
				default:
					break;
				}
				if (uib != null) {
					fixlist(uib.getGame_url(), uib.getState(), uib.getSpeed() + "");
				}
			}
		}
	}

	class GameUpdateHolder {
		TextView size;
		ImageView image;
		TextView version;
		TextView name;
		TextView content;
		Button down;
		ProgressBar progressBar;
		TextView title;
		LinearLayout expand;

	}

	@Override
	public void onPause() {
		if (mc != null) {
			mc.cancel();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Polls for update data; onFinish drops the timer so onResume no longer restarts it.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			if (mc != null) {
				mc.cancel();
				mc = null;
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if (getActivity() != null) {
				// Once the application's data source is non-null, the timer stops and message 100
				// builds the adapter from the verified list.
				arrayList = (ArrayList<UpdateBean.UpdateItemBean>) ((LOLApplication) getActivity().getApplication())
						.getUpdateDataSource();
				if (arrayList != null) {
					arrayList = PreferenceUtil.verifyStates(arrayList, getActivity());
					if (mc != null) {
						mc.cancel();
						mc = null;
					}
					Message msg = new Message();
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				init();
			} else if (msg.what == 900) {
				if (getActivity() != null) {
					if (deleteList != null) {
						// Each collected item is removed from both this list and the application's
						// data source, so it does not come back on a later poll.
						for (int i = 0; i < deleteList.size(); i++) {
							arrayList.remove(deleteList.get(i));
							((LOLApplication) getActivity().getApplication()).getUpdateDataSource().remove(
									deleteList.get(i));

						}
					}
					refreshView();
				}
			} else if (msg.what == 999) {
				ArrayList<String> temp = (ArrayList<String>) ((LOLApplication) getActivity().getApplication())
						.getDeletePackage();
				if (temp != null) {
					for (int i = 0; i < temp.size(); i++) {
						if (arrayList != null) {
							// Walking backwards keeps removals from shifting entries that are
							// still to be checked.
							for (int j = arrayList.size() - 1; j >= 0; j--) {
								UpdateBean.UpdateItemBean bean = arrayList.get(j);
								if (bean.getPackagename() != null && bean.getPackagename().equals(temp.get(i))) {
									arrayList.remove(bean);
								}
							}
						}
					}
				}
				refreshView();
			}
		};

	};

	public MyReceiver receiver = new MyReceiver(this);

	@Override
	public void fixlist(String url, int state, String speed) {
		if (arrayList != null) {
			for (UpdateBean.UpdateItemBean bean : arrayList) {
				if (bean.getGame_url() != null && bean.getGame_url().equals(url)) {
					bean.setState(state);
					// 格式: 速度-进度-已下载大小-总大小
					if (speed.indexOf("-") > 0) {
						String[] parts = speed.split("-");
						bean.setSpeed(parts[0]);
						bean.setSchedule(parts[1]);
						bean.setDownsize(parts[2]);
						bean.setSize(parts[3]);
					}
					break;
				}

			}
			// Rebinding is skipped until the adapter exists; the list's state changes still stand
			// and are shown once message 100 builds it.
			if (adapter != null) {
				adapter.setArrayList(arrayList);

				adapter.notifyDataSetChanged();
			}
		}
	}


	/**
	 * No back action is handled here; false is returned for every press.
	 */
	@Override
	public boolean onBackPressed() {

		return false;
	}

}
