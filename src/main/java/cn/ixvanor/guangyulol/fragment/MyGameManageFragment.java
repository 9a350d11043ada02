/*
 * Shows the user's game downloads in a sectioned list with up to two groups, in-progress entries
 * first and finished ones second, and lets each row pause, resume, install or open its game. The
 * factory stores the lists and a tag; onCreateView builds a view only when the tag is 1, and
 * initView turns the lists into groups for the adapter. On every onResume after the first,
 * verifyState runs initData on a worker thread, and message 999 pushes the new groups to the
 * adapter on the handler's thread. An edit mode shares the flag, allCheckState and checklist
 * fields between the fragment and its adapter, so rows can be selected and deleted together with
 * their download tasks and files.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.ManageActivity;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.adapter.ViewHolder;
import cn.ixvanor.guangyulol.bean.AppInfo;
import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DownLoadDao;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.download.StorageUtils;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.PinnedHeaderListView;
import cn.ixvanor.guangyulol.view.SectionedBaseAdapter;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

/**
 * 游戏管理
 */
@SuppressLint("ValidFragment")
public class MyGameManageFragment extends BaseFragment {

	/**
	 * Written into the saved state bundle under the key "layID"; it starts at -1 and nothing here
	 * assigns it.
	 */
	private int layID = -1;

	/**
	 * Assigned only in onCreateView when tag is 1, so code that uses it checks for null first.
	 */
	PinnedHeaderListView listView;

	/**
	 * Keeps its own shallow copies of the outer group lists, so it must be handed groupitem and
	 * grouptitle again whenever those fields are replaced.
	 */
	MyGameManageAdapter gameManageAdapter;

	/**
	 * Shows the used and available storage sums, labelled in MB.
	 */
	TextView space;

	/**
	 * Shows the used-storage percentage worked out in onCreateView.
	 */
	ProgressBar progressBar;

	/**
	 * Shown only when there are no groups to list, and hidden otherwise.
	 */
	RelativeLayout manageLayout;

	/**
	 * Edit mode: when true, rows show a checkbox instead of the action button, and item clicks
	 * toggle that checkbox. showEditor sets it; hideEditor and the delete action clear it.
	 */
	boolean flag = false;

	/**
	 * Selected entries keyed by AppInfo id, so two entries with the same id share one slot. It is
	 * created in onCreateView and read by the delete action and initDeleteNum.
	 */
	Hashtable<Integer, AppInfo> checklist;

	TextView delete;

	Button allCheck;

	RelativeLayout bottomLayout;

	/**
	 * Position passed to the factory; onCreateView builds a view only when it is 1.
	 */
	int tag;

	/**
	 * initData replaces this with a fresh list from the database, while fixlist edits its entries
	 * in place.
	 */
	ArrayList<AppInfo> downingInfos;// 下载中的任务

	/**
	 * Replaced in initData by the result of PreferenceUtil.verifyDatas, which may be null.
	 */
	ArrayList<AppInfo> downInfos;// 已经下载的

	/**
	 * Raw in-progress records from DownLoadDao.getRecordList; initData converts each one to an
	 * AppInfo.
	 */
	ArrayList<DownLoadSaveInfo> dbdowning;

	/**
	 * Finished records from DownLoadDao.getFinishList; they are passed to
	 * PreferenceUtil.verifyDatas.
	 */
	ArrayList<DownLoadSaveInfo> dbdown;

	/**
	 * Kept parallel to grouptitle, so index i in both lists describes the same section.
	 */
	ArrayList<ArrayList<AppInfo>> groupitem;

	ArrayList<String> grouptitle;

	/**
	 * Public flag that starts at false; nothing in this class changes it.
	 */
	public boolean isreceiver = false;

	/**
	 * The first onResume skips reloading, because onCreateView has just built the groups from the
	 * lists given to the factory.
	 */
	boolean isfrist = true;

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the fragment. The worker thread in verifyState posts to it, and the view updates then
	 * run on that looper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Sent by verifyState after initData has replaced groupitem and grouptitle.
			case 999:
				// The adapter clones the outer lists, so the new groups must be passed in before
				// the list is told to redraw.
				if (listView != null && gameManageAdapter != null) {
					gameManageAdapter.setListitem(groupitem);
					gameManageAdapter.setListtitle(grouptitle);
					gameManageAdapter.notifyDataSetChanged();
				}
				// The message can arrive after the fragment has left its activity, so the activity
				// is checked before it is cast.
				if (getActivity() != null) {
					if (groupitem != null && groupitem.size() > 0) {
						// The editor bar is switched on only when the activity's getCurrent()
						// returns 1.
						if (((ManageActivity) getActivity()).getCurrent() == 1) {
							((ManageActivity) getActivity()).showEditor();
						}
						manageLayout.setVisibility(View.GONE);
					} else {
						((ManageActivity) getActivity()).hideEditor();
						manageLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * setRetainInstance(true) keeps this same instance across configuration changes, so the fields
	 * set by the factory remain in place.
	 */
	public MyGameManageFragment() {
		setRetainInstance(true);
	}

	/**
	 * The receiver is built with a reference to this fragment; it is not registered here.
	 */
	public MyReceiver receiver = new MyReceiver(this);

	/**
	 * Stores the two lists by reference without copying them. initView calls downingInfos.size()
	 * without a null check, so that list must not be null when position is 1, while downInfos may
	 * be null.
	 */
	public static MyGameManageFragment getInstanceint(int position,
			ArrayList<AppInfo> downingInfos,
			ArrayList<AppInfo> downInfos) {
		MyGameManageFragment f = new MyGameManageFragment();
		f.downingInfos = downingInfos;
		f.downInfos = downInfos;
		f.tag = position;
		return f;
	}

	/**
	 * Returns null for any tag other than 1, which leaves the fragment without a view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (tag == 1) {
			AnalyticsUtil.analyticsFragment(getActivity(),"MyGameManageFragment");
			// Inflated with a null parent, so the passed container is replaced by the new root and
			// no parent layout parameters are applied.
			container = (ViewGroup) inflater.inflate(getResources().getLayout(
					R.layout.gamemanege), null);
			progressBar = (ProgressBar) container
					.findViewById(R.id.progressBar);
			space = (TextView) container.findViewById(R.id.space);
			checklist = new Hashtable<Integer, AppInfo>();
			manageLayout = (RelativeLayout) container
					.findViewById(R.id.manage_lay);
			bottomLayout = (RelativeLayout) container.findViewById(R.id.bottom);
			allCheck = (Button) bottomLayout.findViewById(R.id.allcheck);
			delete = (TextView) bottomLayout.findViewById(R.id.delete);
			// The button's text doubles as its state. The label for select all sets allCheckState
			// to 1, and the other label sets it to -1. The rows are actually checked or cleared in
			// getItemView on the redraw that notifyDataSetChanged triggers.
			allCheck.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (allCheck.getText().equals("全选")) {
						allCheck.setText("取消全选");
						allCheckState = 1;
					} else {
						allCheck.setText("全选");
						allCheckState = -1;
					}

					gameManageAdapter.notifyDataSetChanged();

				}
			});

            // Available and total sizes are summed across external and internal storage. The text
            // labels both sums as MB.
            long a = Util.getAvailableExternalMemorySize() + Util.getAvailableInternalMemorySize();
            long b = Util.getTotalExternalMemorySize() + Util.getTotalInternalMemorySize();
			// k is the used percentage. The b != 0 guard avoids dividing by zero, and b > a keeps
			// k positive. Example: b = 1000 and a = 250 give k = 100 * 750 / 1000 = 75. The
			// product is computed as a long before the cast to int.
			int k = 0;
			if(b != 0 && b > a)
				k = (int) (100 * (b - a) / b);

			space.setText("已用空间:" + (b - a) + "MB" + " 可用空间:"
                    + (a) + "MB");
			progressBar.setProgress(k);
			delete.setClickable(true);
			// Removes every selected entry, then leaves edit mode and reloads the data
			// synchronously on the UI thread.
			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					DBHelper dbHelper = new DBHelper(getActivity());
					// 首先取消掉下载任务
					Set<Integer> keys = checklist.keySet();
					// The loop only reads checklist, and the map is cleared after the loop ends.
					for (int key : keys) {

						// The database record is deleted for every selected id, even when the
						// entry has no URL.
						DownLoadDao.deleteDownLoad(key, dbHelper);
						if (checklist.get(key).getGame_url() != null) {
							// For entries with a URL, the task is paused first, then its stored
							// file is deleted, and finally the task itself is removed, all keyed
							// by the same game URL.
							DownLoadUtils.pauseDownLoadTask(getActivity(),
									checklist.get(key).getGame_url());

							StorageUtils.deletewithurl(checklist.get(key)
									.getGame_url());
							DownLoadUtils.deleteDownLoadTask(getActivity(),
									checklist.get(key).getGame_url());
						}
					}
					checklist.clear();
					flag = false;
					// initData replaces groupitem and grouptitle here, before they are handed to
					// the adapter below.
					initData();
					// Unlike the handler, this path calls showEditor without checking
					// getCurrent().
					if (groupitem.size() > 0) {
						((ManageActivity) getActivity()).showEditor();
						manageLayout.setVisibility(View.GONE);
					} else {

						((ManageActivity) getActivity()).hideEditor();
						manageLayout.setVisibility(View.VISIBLE);

					}
					gameManageAdapter.setListitem(groupitem);
					gameManageAdapter.setListtitle(grouptitle);
					gameManageAdapter.notifyDataSetChanged();
					bottomLayout.setVisibility(View.GONE);

					// The same storage sums as in onCreateView. The progress bar is left unchanged.
					long a = Util.getAvailableExternalMemorySize() + Util.getAvailableInternalMemorySize();
					long b = Util.getTotalExternalMemorySize() + Util.getTotalInternalMemorySize();
					space.setText("已用空间:" + (b - a) + "MB" + " 可用空间:"
							+ (a) + "MB");
				}
			});

			// Gives colour feedback while the button is pressed. Returning false lets the click
			// listener still receive the events.
			delete.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						delete.setTextColor(Color.parseColor("#ffffff"));
						break;
					case MotionEvent.ACTION_UP:
						delete.setTextColor(Color.parseColor("#ff5757"));
						break;
					case MotionEvent.ACTION_CANCEL:
						delete.setTextColor(Color.parseColor("#ff5757"));
						break;
					}
					return false;
				}

			});

			listView = (PinnedHeaderListView) container
					.findViewById(R.id.pinnedListView);
			// A long press enters edit mode. Returning false reports the long click as not
			// consumed.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					showEditor();
					return false;
				}
			});

			// Works only in edit mode. The row's ViewHolder comes from the view tag set in
			// getItemView, and toggling its checkbox fires the checkbox listener, which updates
			// checklist.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (flag) {
						ViewHolder tempHolder = (ViewHolder) view.getTag();
						if (tempHolder != null) {
							if (tempHolder.checkBox != null
									&& tempHolder.checkBox.isChecked()) {
								tempHolder.checkBox.setChecked(false);
							} else {
								tempHolder.checkBox.setChecked(true);
							}
						}
					}
				}
			});

			// Fresh group lists are created before initView appends the sections to them.
			grouptitle = new ArrayList<String>();
			groupitem = new ArrayList<ArrayList<AppInfo>>();
			initView();

			return container;
		}
		return null;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		// The in-progress section is added first, so when both sections exist, section 0 is in
		// progress and section 1 is finished.
		if (downingInfos.size() > 0) {
			grouptitle.add("下载中");
			groupitem.add(downingInfos);
		}

		if (downInfos != null && downInfos.size() > 0) {
			grouptitle.add("已经下载");
			groupitem.add(downInfos);
		}


		// The adapter clones these lists, so later replacements must go through setListitem and
		// setListtitle.
		if (groupitem != null && grouptitle != null) {
			gameManageAdapter = new MyGameManageAdapter(groupitem, grouptitle);
			listView.setAdapter(gameManageAdapter);
		}

		// Same visibility rule as message 999 in the handler: the editor shows only when the
		// activity's getCurrent() is 1, and the empty-state layout shows when there is nothing to
		// list.
		if (groupitem.size() > 0) {
			if (((ManageActivity) getActivity()).getCurrent() == 1) {
				((ManageActivity) getActivity()).showEditor();
			}
			manageLayout.setVisibility(View.GONE);
		} else {
			((ManageActivity) getActivity()).hideEditor();
			manageLayout.setVisibility(View.VISIBLE);

		}

	}

	/*
	 * 首次进入不刷新，之后每次回到该界面时重新获取数据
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

	/**
	 * 适配器
	 */
	class MyGameManageAdapter extends SectionedBaseAdapter implements
			View.OnClickListener {

		/**
		 * A shallow copy: the inner lists and the AppInfo objects are shared with the fragment, so
		 * changes fixlist makes in place appear after notifyDataSetChanged.
		 */
		ArrayList<ArrayList<AppInfo>> listitem;

		ArrayList<String> listtitle;

		public MyGameManageAdapter(ArrayList<ArrayList<AppInfo>> item,
				ArrayList<String> title) {
			// ArrayList.clone copies only the outer list, so the adapter is unaffected when the
			// fragment later swaps in other lists.
			listitem = (ArrayList<ArrayList<AppInfo>>) item.clone();
			listtitle = (ArrayList<String>) title.clone();
		}

		public ArrayList<ArrayList<AppInfo>> getListitem() {
			return listitem;
		}

		public void setListitem(ArrayList<ArrayList<AppInfo>> listitem) {
			this.listitem = (ArrayList<ArrayList<AppInfo>>) listitem.clone();
		}

		public ArrayList<String> getListtitle() {
			return listtitle;
		}

		public void setListtitle(ArrayList<String> listtitle) {
			this.listtitle = (ArrayList<String>) listtitle.clone();
		}

		/**
		 * getItemView reads rows straight from listitem, not through getItem or getItemId.
		 */
		@Override
		public Object getItem(int section, int position) {

			return null;
		}

		@Override
		public long getItemId(int section, int position) {

			return 0;
		}

		/**
		 * 一共显示多少组
		 */
		@Override
		public int getSectionCount() {

			// The section count follows the titles, so listtitle and listitem must have the same
			// length for getCountForSection to stay in range.
			return listtitle.size();
		}

		/**
		 * 每一组有多少条数据
		 */
		@Override
		public int getCountForSection(int section) {
			return listitem.get(section).size();
		}

		/**
		 * 显示每个item
		 */
		@Override
		public View getItemView(int section, int position, View convertView,
				ViewGroup parent) {

			// Rows are recycled through the ViewHolder stored as the view's tag, so every field
			// set below must be set again for each binding.
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();

				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = (RelativeLayout) inflator.inflate(
						R.layout.manage_item, null);

				holder.linear = (LinearLayout) convertView
						.findViewById(R.id.linear);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.root);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.score = (RatingBar) convertView.findViewById(R.id.score);
				holder.size = (TextView) convertView.findViewById(R.id.size);
				holder.install = (Button) convertView
						.findViewById(R.id.install);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Guards against a missing section list, a position past its end, and a null entry; in
			// any of these cases the recycled view is returned unchanged.
			if (listitem.get(section) != null
					&& listitem.get(section).size() > position
					&& listitem.get(section).get(position) != null) {
				AppInfo appInfo = listitem.get(section).get(position);
				// The button's tag carries the entry for onClick, which dispatches on the entry's
				// state.
				holder.install.setTag(appInfo);
				holder.install.setOnClickListener(this);
				holder.score.setVisibility(View.GONE);
				if (flag) {
					holder.install.setVisibility(View.GONE);
					holder.checkBox.setVisibility(View.VISIBLE);
				} else {
					holder.install.setVisibility(View.VISIBLE);
					holder.checkBox.setVisibility(View.GONE);
				}
				holder.checkBox.setTag(appInfo);
				// The new listener replaces the one from the row's previous binding before the
				// setChecked calls below, so those calls update checklist for this entry. If the
				// box was checked, setChecked(false) fires the listener, which sets allCheckState
				// back to 0.
				holder.checkBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								AppInfo temp = (AppInfo) buttonView.getTag();

								if (isChecked) {

									checklist.put(temp.getId(), temp);
								} else {
									allCheckState = 0;
									allCheck.setText("全选");
									checklist.remove(temp.getId());
								}

								initDeleteNum();

							}
						});

				// In select-all mode, each row that is drawn checks itself and puts every entry of
				// every section into checklist. Repeating this for the same id only replaces the
				// same key.
				if (allCheckState == 1) {
					holder.checkBox.setChecked(true);
					for (int i = 0; i < listitem.size(); i++) {
						ArrayList<AppInfo> temp = listitem.get(i);
						for (int j = 0; j < temp.size(); j++) {
							AppInfo aInfo = temp.get(j);
							checklist.put(aInfo.getId(), aInfo);
						}
					}

				} else if (allCheckState == -1) {
					// Clear-all empties the whole selection, not only this row's entry.
					checklist.clear();
					holder.checkBox.setChecked(false);
				} else {
					// In per-item mode, the checkbox is restored from the selection. containsValue
					// compares this entry with each selected one using equals.
					if (checklist.containsValue((AppInfo) holder.checkBox
							.getTag())) {
						holder.checkBox.setChecked(true);
					} else {
						holder.checkBox.setChecked(false);
					}
				}

				holder.install.setOnTouchListener(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							((Button) v).setTextColor(Color.parseColor("#ffffff"));
							break;
						case MotionEvent.ACTION_UP:
							((Button) v).setTextColor(Color.parseColor("#ff5757"));
							break;
						case MotionEvent.ACTION_CANCEL:
							((Button) v).setTextColor(Color.parseColor("#ff5757"));
							break;
						}
						return false;
					}

				});

				// Entries that are downloaded or installed are handled here, before the state
				// switch below.
				if (appInfo.getState() == Constans.FLAG_DOWNLOADED
						|| appInfo.getState() == Constans.FLAG_INSTALLED) {
					// Installed entries show the app's icon drawable instead of the remote
					// thumbnail.
					if (appInfo.getState() == Constans.FLAG_INSTALLED) {
						holder.image.setImageDrawable(appInfo.getIcon());
						holder.install.setText("打开");
						holder.size.setText("版本v" + appInfo.getPackagename()
								+ " | " + appInfo.getSize());
						holder.name.setText(appInfo.getName());
						holder.progressBar.setVisibility(View.GONE);

					} else {
						holder.name.setText(appInfo.getName());
						holder.size.setText(appInfo.getSize());
						// Downloaded entries load their thumbnail image through imageLoader.
						imageLoader.displayImage(appInfo.getThumb(),
								holder.image);
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装");

					}

				} else {
					switch (appInfo.getState()) {
					case Constans.FLAG_INSTALLED:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.score.setVisibility(View.GONE);
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.size.setText(appInfo.getSize());
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("打开");
						break;
					case Constans.FLAG_DOWNLOADED:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.score.setVisibility(View.GONE);
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.size.setText(appInfo.getSize());
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装");
						break;
					case Constans.FLAG_INSTALLFAIL:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						// The toast is raised from getItemView, so it appears each time this row
						// is bound in the failed state.
						Toast.makeText(getActivity(), "安装失败",
								Toast.LENGTH_LONG).show();
						holder.score.setVisibility(View.GONE);
						holder.size.setText(appInfo.getSize());
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装");
						break;
					// While installing, the button is disabled and given a different background.
					case Constans.FLAG_INSTALLING:
						holder.score.setVisibility(View.GONE);
						holder.size.setText(appInfo.getSize());
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("安装中");
						holder.install.setClickable(false);
						holder.install
								.setBackgroundResource(R.drawable.btn_installing);
						break;
					case Constans.FLAG_INSTALLFINISH:
						holder.score.setVisibility(View.GONE);
						holder.size.setText(appInfo.getSize());
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.progressBar.setVisibility(View.GONE);
						holder.install.setText("打开");
						break;
					case Constans.FLAG_DOWNLOADPAUSE:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.size.setTextColor(Color.parseColor("#999999"));
						holder.install.setText("继续");
						// The done size is read from the temporary file of this URL. A size of 0
						// or less shows only the total size, with no progress bar.
						long size = DownLoadUtils.getTempFileSize(appInfo
								.getGame_url());
						if (size > 0) {
							holder.size.setText(StorageUtils.size(size) + "/"
									+ appInfo.getSize());
							holder.progressBar.setVisibility(View.VISIBLE);

							// The formatted done size is converted to MB. A "K" suffix is divided
							// by 1024, a value with "M" is used as it is, and otherwise every
							// character but the last is parsed and divided by 1024 twice. Example:
							// "512K" gives 0.5.
							String doneSize = StorageUtils.size(size);
							float x = 0;
							if (doneSize.contains("K")) {
								x = Float.parseFloat(doneSize
										.substring(0, doneSize.indexOf("K"))) / 1024;

							} else if (doneSize.indexOf("M") > 0) {
								x = Float.parseFloat(doneSize
										.substring(0, doneSize.indexOf("M")));
							} else {
								x = Float.parseFloat(doneSize.substring(0,
										doneSize.length() - 1))
										/ 1024 / 1024;
							}

							// The total size string is read in the same units. A value with "M" or
							// "K" is parsed directly; otherwise it is taken as a raw byte count
							// and formatted with StorageUtils.size first. Example: a done size of
							// 0.5 MB and a total of "2M" give k = (0.5 / 2) * 100 = 25.
							if (appInfo.getSize().contains("M")) {

								float y = Float.parseFloat(appInfo.getSize()
										.substring(0,
												appInfo.getSize().indexOf("M")));
								int k = (int) ((x / y) * 100);
								holder.progressBar.setProgress(k);
							} else if (appInfo.getSize().contains("K")) {
								float y = Float.parseFloat(appInfo.getSize()
										.substring(0,
												appInfo.getSize().indexOf("K")))
										/ 1024;
								int k = (int) ((x / y) * 100);
								holder.progressBar.setProgress(k);
							} else if (StorageUtils.size(
									Long.parseLong(appInfo.getSize())).contains(
									"K")) {
								float y = Float.parseFloat(StorageUtils.size(
										Long.parseLong(appInfo.getSize()))
										.substring(
												0,
												StorageUtils
														.size(Long.parseLong(appInfo
																.getSize()))
														.indexOf("K")))
										/ 1024;
								int k = (int) ((x / y) * 100);
								holder.progressBar.setProgress(k);
							} else if (StorageUtils.size(
									Long.parseLong(appInfo.getSize())).contains(
									"M")) {
								float y = Float.parseFloat(StorageUtils.size(
										Long.parseLong(appInfo.getSize()))
										.substring(
												0,
												StorageUtils
														.size(Long.parseLong(appInfo
																.getSize()))
														.indexOf("M")));
								int k = (int) ((x / y) * 100);
								holder.progressBar.setProgress(k);
							}

						} else {
							holder.size.setText(appInfo.getSize());
							holder.progressBar.setVisibility(View.GONE);
						}

						break;
					case Constans.FLAG_UNDOWNLOAD:
						holder.install.setText("安装");
						holder.size.setTextColor(Color.parseColor("#000000"));
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						holder.score.setVisibility(View.GONE);
						holder.size.setText(appInfo.getSize());
						holder.progressBar.setVisibility(View.GONE);
						break;
					case Constans.FLAG_DOWNLOADING:
						holder.install.setClickable(true);
						holder.install
								.setBackgroundResource(R.drawable.btn_install_selector);
						// The speed is coloured through an HTML font tag, followed by the done and
						// total sizes. Without a speed, the size text is left blank.
						if (appInfo.getSpeed() != null
								&& !appInfo.getSpeed().equals("")) {
							String text = "<font color='#2bacf5'>"
									+ appInfo.getSpeed() + "</font> "
									+ appInfo.getDownsize() + "/"
									+ appInfo.getSize();
							Spanned s = Html.fromHtml(text);
							holder.size.setText(s);
							holder.score.setVisibility(View.GONE);
						} else {
							holder.size.setText("");
						}
						// The schedule must be a plain integer string, because it is parsed as the
						// progress percentage.
						if (appInfo.getSchedule() != null
								&& !appInfo.getSchedule().equals("")) {
							String num = appInfo.getSchedule().toString()
									.trim();
							holder.progressBar.setProgress(Integer.parseInt(num));
							holder.progressBar.setVisibility(View.VISIBLE);
						}
						holder.install.setText("暂停");
						break;
					default:
						holder.size.setText(appInfo.getSize());
						break;
					}
					// The star value is halved for the rating bar; for example, 7 becomes 3.5.
					holder.score.setRating(appInfo.getStar() / 2.0F);
					holder.name.setText(appInfo.getName());
					imageLoader.displayImage(appInfo.getThumb(), holder.image);

				}
			}

			return convertView;
		}

		/**
		 * 删除安装包数目
		 */
		protected void initDeleteNum() {

			Set<Integer> keys = checklist.keySet();
			int size = 0;
			for (int key : keys) {
				String temp = checklist.get(key).getSize();
				int k = temp.indexOf(".");
				if (k > 0 && !temp.subSequence(0, k).toString().equals("")) {
					size = size
							+ Integer.parseInt(temp.subSequence(0, k)
									.toString());

				}
			}

			delete.setText("删除安装包(" + checklist.size() + "个," + size + "MB)");

		}

		/**
		 * 每组item的标题
		 */
		@Override
		public View getSectionHeaderView(int section, View convertView,
				ViewGroup parent) {
			LinearLayout layout = null;
			if (convertView == null) {
				LayoutInflater inflator = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = (LinearLayout) inflator.inflate(R.layout.header_item,
						null);
			} else {
				layout = (LinearLayout) convertView;
			}
			// The bounds check keeps a recycled header from reading past the end of the title
			// list.
			if (listtitle.size() > section) {
				((TextView) layout.findViewById(R.id.textItem))
						.setText(listtitle.get(section));
			}
			return layout;
		}

		/**
		 * Handles the row's action button by the entry's current state: start a download, pause
		 * it, resume it, launch the installed app, or install the downloaded file. The pause and
		 * resume branches change the state before the task call.
		 */
		@Override
		public void onClick(View v) {

			if (v.getTag() instanceof AppInfo) {
				AppInfo ssb = (AppInfo) v.getTag();
				if (v instanceof Button) {
					switch (ssb.getState()) {
					case Constans.FLAG_UNDOWNLOAD:
						if (getActivity() != null) {
							DownLoadUtils.addDownLoadTask(getActivity(),
									ssb.getThumb(), ssb.getPackagename(),
									ssb.getName(),
									ssb.getGame_url());
							AnalyticsUtil.analyticsDownload(getActivity(),ssb.getName());
						}
						break;
					case Constans.FLAG_DOWNLOADING:
						if (ssb.getGame_url() != null
								&& !ssb.getGame_url().equals("")) {
							if (getActivity() != null) {
								ssb.setState(Constans.FLAG_DOWNLOADPAUSE);
								DownLoadUtils.pauseDownLoadTask(getActivity(),
										ssb.getGame_url());
							}
						}
						break;
					case Constans.FLAG_DOWNLOADPAUSE:
						if (ssb.getGame_url() != null
								&& !ssb.getGame_url().equals("")) {
							if (getActivity() != null) {
								ssb.setState(Constans.FLAG_DOWNLOADING);
								DownLoadUtils.continueDownLoadTask(
										getActivity(), ssb.getGame_url());
							}
						}
						break;
					case Constans.FLAG_INSTALLED:
						if (getActivity() != null) {

							PackageManager pm = getActivity()
									.getPackageManager();
							Intent intent = new Intent();
							// The launch intent replaces the empty Intent created above; when it
							// is null, nothing starts.
							intent = pm.getLaunchIntentForPackage(ssb
									.getPackagename());
							if (intent != null) {
								getActivity().startActivity(intent);
							}
						}

						break;
					case Constans.FLAG_DOWNLOADED:
						if (ssb.getGame_url() != null
								&& !ssb.getGame_url().equals("")) {
							if (getActivity() != null) {
								DownLoadUtils.install(getActivity(),
										ssb.getGame_url());
							}
						}
						break;
					default:
						break;
					}
					// The speed is concatenated with "", so a null speed becomes the string
					// "null". That string contains no '-', so fixlist then updates only the state.
					if (ssb != null)
						fixlist(ssb.getGame_url(), ssb.getState(), ssb.getSpeed()+"");

				}

			}

		}

	}

	/**
	 * 回到该界面时重新获取数据
	 */
	private void verifyState() {
		// The reload runs only if at least one of the current lists has entries.
		if ((downingInfos != null && downingInfos.size() > 0)
				|| (downInfos != null && downInfos.size() > 0)) {
			try {
				// The database reads in initData run on this worker thread, and message 999 brings
				// the result back to the handler's thread.
				new Thread() {
					public void run() {
						initData();
						Message msg = new Message();
						msg.what = 999;
						handler.sendMessage(msg);
					};
				}.start();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 初始化获取数据
	 */
	private void initData() {
		// The new groups are built in local lists and assigned to the fields only at the end.
		ArrayList<String> title = new ArrayList<String>();
		ArrayList<ArrayList<AppInfo>> item = new ArrayList<ArrayList<AppInfo>>();

		DBHelper dbHelper = new DBHelper(getActivity());

		dbdowning = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getRecordList(dbHelper);
		// When the record list is null, downingInfos keeps its previous list and is still used
		// below.
		if (dbdowning != null) {
			// This runs on a worker thread, so a new list is filled while the adapter still reads
			// the old one; message 999 hands the new lists to the adapter.
			downingInfos = new ArrayList<AppInfo>();
			for (int i = 0; i < dbdowning.size(); i++) {
				DownLoadSaveInfo ds = dbdowning.get(i);
				// The three checks run in order, and each later match overrides the earlier one. A
				// URL reported as queued, paused and downloading therefore ends up as downloading.
				if (ds.getUrl() != null && !ds.getUrl().equals("")) {

					if (DownLoadUtils.isInTaskQueue(ds.getUrl())) {
						ds.setState(Constans.FLAG_WAITING);
					}
					if (DownLoadUtils.isInPauseTask(ds.getUrl())) {
						ds.setState(Constans.FLAG_DOWNLOADPAUSE);
					}
					if (DownLoadUtils.isIndownloadingTask(ds.getUrl())) {
						ds.setState(Constans.FLAG_DOWNLOADING);
					}
				}

				AppInfo appInfo = new AppInfo();
				appInfo.setId(ds.getId());
				appInfo.setPackagename(ds.getPackagename());
				appInfo.setState(ds.getState());
				appInfo.setGame_url(ds.getUrl());
				appInfo.setThumb(ds.getIcon());
				// The total size is stored as the string produced by StorageUtils.size, and the
				// drawing and delete code later parse that string.
				appInfo.setSize(StorageUtils.size(ds.getTotalsize()));
				appInfo.setName(ds.getAppname());

				downingInfos.add(appInfo);
			}

		}

		if (downingInfos.size() > 0) {
			title.add("下载中");
			item.add(downingInfos);
		}

		dbdown = (ArrayList<DownLoadSaveInfo>) DownLoadDao
				.getFinishList(dbHelper);

		// The new list is replaced at once by the result of verifyDatas, which may be null; the
		// null check below covers that case.
		downInfos = new ArrayList<AppInfo>();
		downInfos = PreferenceUtil.verifyDatas(getActivity(), dbdown);
		if (downInfos != null && downInfos.size() > 0) {
			title.add("已经下载");
			item.add(downInfos);
		}



        // Until the handler or the delete action passes these lists to the adapter, the list keeps
        // showing the previous copies.
        groupitem = item;
		grouptitle = title;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only layID is added to the saved state; the lists and the selection are not saved.
		outState.putInt("layID", layID);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * 更新指定下载任务的状态和进度
	 */
	@Override
	public void fixlist(String titleurl, int state, String speed) {
		if (downingInfos != null) {
			for (AppInfo bean : downingInfos) {
				if (bean.getGame_url() != null
						&& bean.getGame_url().equals(titleurl)) {
					bean.setState(state);

					if (speed.indexOf("-") > 0) {

						String[] a = speed.split("-");
						bean.setSpeed(a[0]);
						bean.setSchedule(a[1]);
						bean.setDownsize(a[2]);
						bean.setSize(a[3]);
					}

					break;
				}
			}

			if (gameManageAdapter != null) {
				gameManageAdapter.setListitem(groupitem);
				gameManageAdapter.setListtitle(grouptitle);
				gameManageAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets allCheckState back to per-item mode. The null checks allow calls before the view exists
	 * or when tag is not 1.
	 */
	public void showEditor() {
		flag = true;
		allCheckState = 0;
		if (gameManageAdapter != null) {
			gameManageAdapter.notifyDataSetChanged();
		}
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * The selection is cleared on leaving edit mode, so entries picked earlier are not deleted
	 * later.
	 */
	public void hideEditor() {
		flag = false;
		if (gameManageAdapter != null) {
			gameManageAdapter.notifyDataSetChanged();
		}
		if (bottomLayout != null) {
			bottomLayout.setVisibility(View.GONE);
		}

		if (checklist != null) {
			checklist.clear();
		}

	}

	/**
	 * The value 1 means select all, -1 means clear all, and 0 means each row follows checklist.
	 * getItemView reads it, and unchecking any row sets it back to 0.
	 */
	int allCheckState = 0;

}
