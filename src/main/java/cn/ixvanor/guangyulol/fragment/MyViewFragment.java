/*
 * Shows one of several personal-area screens chosen by an integer tag, and on the settings screen
 * (tag 5) also runs a self-update flow. The tag lives both in a field and in the arguments bundle,
 * and onCreateView prefers the bundle. Tapping the update row shows a spinner and asks
 * DataSourceUtil for update info; the listener posts the outcome to the handler, which shows a
 * toast or calls beginupdate. For a newer version code, download checks network, Wi-Fi and SD
 * card, then runs a SelfDownloadTask whose callbacks drive a progress dialog and finally start the
 * APK install.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.LOLApplication;
import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.download.SelfDownloadTask;
import cn.ixvanor.guangyulol.download.SelfDownloadTaskListener;
import cn.ixvanor.guangyulol.download.StorageUtils;
import cn.ixvanor.guangyulol.util.AndroidUtils;
import cn.ixvanor.guangyubi.util.DeviceHelper;
import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.xz.R;
import cn.ixvanor.installlib.PackageUtils;

import com.jalvero.sharesdk.ShareUtil;

import java.net.MalformedURLException;
import java.util.ArrayList;

/**
 * 根据tag显示不同的界面，tag为3时显示联系我们，tag为5时显示设置界面
 */
@SuppressLint("ValidFragment")
public class MyViewFragment extends BaseFragment implements View.OnClickListener {
	ArrayList<String> arrayList;
	RelativeLayout refresh;
	ImageView netImage;
	View netview;
	private int tag;
	ProgressBar progressBar;
	TextView residual;
	private TextView vervion;
	private ProgressDialog loading, updateing;
	SelfUpdataInfo selfupdateinfo;
	private TextView weibo_1, weibo_2;

	/**
	 * 获取不同tag的界面实例
	 * 
	 * @param tag
	 *            标示，不同的界面有不同的标示
	 * @return 本界面
	 */
	public static MyViewFragment getInstance(int tag) {
		MyViewFragment fileViewFragment = new MyViewFragment();
		fileViewFragment.tag = tag;
		// kept in the arguments too, which a recreated fragment gets back
		Bundle args = new Bundle();
		args.putInt("tag", tag);
		fileViewFragment.setArguments(args);
		return fileViewFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		if (getArguments() != null) {
			// The bundle value wins over the field, so a fragment rebuilt without getInstance
			// still gets the tag it was created with.
			tag = getArguments().getInt("tag");
		}
		if (tag == 0) {
			container = (ViewGroup) inflater.inflate(R.layout.myfocus, null);
		} else if (tag == 1) {
			container = (ViewGroup) inflater.inflate(R.layout.mycollection, null);
		} else if (tag == 2) {
			// Tags 1, 2 and 4 share the mycollection layout; only tag 5 wires click listeners,
			// which is why onClick ignores other tags.
			container = (ViewGroup) inflater.inflate(R.layout.mycollection, null);
		} else if (tag == 3) {
			container = (ViewGroup) inflater.inflate(R.layout.connection, null);
		} else if (tag == 4) {
			container = (ViewGroup) inflater.inflate(R.layout.mycollection, null);
		} else if (tag == 5) {
			container = (ViewGroup) inflater.inflate(R.layout.setting_mine_fragment, null);
			container.findViewById(R.id.rel_1).setOnClickListener(this);
			container.findViewById(R.id.rel_2).setOnClickListener(this);
			container.findViewById(R.id.rel_3).setOnClickListener(this);
			container.findViewById(R.id.rel_4).setOnClickListener(this);

			container.findViewById(R.id.back).setOnClickListener(this);
			progressBar = (ProgressBar) container.findViewById(R.id.delete_bar);
			residual = (TextView) container.findViewById(R.id.residual);
			vervion = (TextView) container.findViewById(R.id.vervion);
			ImageView back = (ImageView) container.findViewById(R.id.back);
			// This replaces the listener set on back just above, so back clicks remove the
			// fragment here and never reach onClick.
			back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
					beginTransaction.remove(MyViewFragment.this);
					beginTransaction.commit();
				}
			});
			// The version label is prefixed with "V ", e.g. a current version of 2.1 shows as "V
			// 2.1".
			vervion.setText("V "+DeviceHelper.getInstance(activity).getCurVersion());
		}

		return container;
	}

	/**
	 * handler处理的消息类型
	 */
	int update_message_latest = 100;
	int update_message_begin = 101;

	// 处理版本检查结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 999) {
				progressBar.setVisibility(View.GONE);

				return;
			} else if (msg.what == update_message_latest) {
				// arg1 1 marks a check that failed
				Toast.makeText(getActivity(), msg.arg1 == 1 ? "糟糕，网络不给力啊"
						: getString(R.string.update_latest), Toast.LENGTH_SHORT).show();
				if (loading != null && loading.isShowing()) {
					loading.dismiss();
				}
			} else if (msg.what == update_message_begin) {
				beginupdate();
			}

		}
	};

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	@Override
	public boolean onBackPressed() {
		FragmentTransaction beginTransaction = getFragmentManager().beginTransaction();
		beginTransaction.remove(this);
		beginTransaction.commit();
		return true;
	}

	@Override
	public void onClick(View v) {
		if (tag == 5) {
			if (v.getId() == R.id.rel_1) {
				Toast.makeText(activity, "缓存清理成功", Toast.LENGTH_SHORT).show();
				residual.setVisibility(View.GONE);
			} else if (v.getId() == R.id.rel_2) {
				// Starts the asynchronous version check; the rest of the flow continues in the
				// handler.
				update();
			} else if (v.getId() == R.id.rel_3) {
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
				beginTransaction.add(R.id.content, new ConnectionFragment());
				// Recorded on the back stack so popping it removes the ConnectionFragment and
				// leaves this settings screen underneath.
				beginTransaction.addToBackStack("ConnectionFragment");
				beginTransaction.commit();
			} else if (v.getId() == R.id.rel_4) {
				ShareUtil.Share(getActivity(), R.drawable.app, R.string.app_name, "LOL五杀 - 你关注的，才是焦点",
						"5sha英雄联盟，国内最权威、最专业的LOL资料资讯站",
						"http://lol.portal.example/app", "http://static.publisher.example/lol/app/images/app.png");
			}

		}

	}

	/**
	 * 自己检查更新
	 */
	private void update() {
		loading = new ProgressDialog(getActivity());
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the spinner stays until the handler or beginupdate dismisses it.
		loading.setCancelable(false);
		loading.setTitle("版本检查中...");
		loading.show();

		DataSourceUtil.checkUpdate(new DataSourceListener() {
			@Override
			public void onSelfCheck(SelfUpdataInfo updateinfo) {

				super.onSelfCheck(updateinfo);
				// A null result is treated the same as being up to date.
				if (updateinfo == null) {
					handler.sendEmptyMessage(update_message_latest);
				} else {
					// Stored before the message is sent, since beginupdate reads this field rather
					// than taking a parameter.
					selfupdateinfo = updateinfo;

					handler.sendEmptyMessage(update_message_begin);
				}
			}

			@Override
			public void onException(Exception e) {
				super.onException(e);
				// arg1 set to 1 makes the handler show the network-failure toast instead of the
				// up-to-date one.
				handler.obtainMessage(update_message_latest, 1, 0).sendToTarget();
			}
		});

	}

	/**
	 * 比较版本，有新版本时开始下载
	 */
	private void beginupdate() {
		// The spinner is closed first so it never stays up behind the toast or download dialog.
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
		// Example: server code 12 with installed code 12 shows the up-to-date toast; 13 against 12
		// starts a download; a lower server code does nothing further.
		if (selfupdateinfo.getVersioncode() == ((LOLApplication) getActivity().getApplication()).getVersionde()) {
			Toast.makeText(getActivity(), getString(R.string.update_latest), Toast.LENGTH_SHORT).show();
		} else if (selfupdateinfo.getVersioncode() > ((LOLApplication) getActivity().getApplication())
				.getVersionde()) {
			LogUtil.e("---------------versioncode is:" + ((LOLApplication) getActivity().getApplication()).getVersionde());
			download(selfupdateinfo.getDown());
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param url
	 *            安装包下载地址
	 */
	private void download(final String url) {
		// The checks run in order and the first one that fails shows its toast and stops the
		// update; a missing Wi-Fi connection cancels even when mobile data is up.
		if (getActivity() != null && !AndroidUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "没有可用的网络,暂时无法更新", Toast.LENGTH_LONG).show();
		} else

		if (getActivity() != null && !AndroidUtils.isWifiConnected(getActivity())) {
			Toast.makeText(getActivity(), "您当前并未处在wifi模式下,为了给您节省流量，已经取消更新", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(getActivity(), "未发现SD卡,暂时无法更新", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWritable()) {
			Toast.makeText(getActivity(), "SD卡不能读写,暂时无法更新", Toast.LENGTH_LONG).show();
		} else {
			updateing = new ProgressDialog(getActivity());
			updateing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			updateing.setCancelable(false);
			// The max of 100 matches a percentage, and the percent is cast down, e.g. 42.7 shows
			// as 42.
			updateing.setMax(100);
			updateing.show();
			try {
				SelfDownloadTask downloadTask = new SelfDownloadTask(getActivity(), url,
						StorageUtils.FILE_ROOT, new SelfDownloadTaskListener() {

					@Override
					public void updateProcess(final SelfDownloadTask task) {
						updateing.setProgress((int) task.getDownloadPercent());

					}

					@Override
					public void preDownload(final SelfDownloadTask task) {

					}

					@Override
					public void pauseDownload(final SelfDownloadTask task) {
						updateing.dismiss();
					}

					@Override
					public void finishDownload(final SelfDownloadTask task) {
						updateing.dismiss();
						// The APK path is derived from the task's URL, so it points at the file
						// this task just saved under FILE_ROOT.
						PackageUtils.installNormal(getActivity(), StorageUtils.getApkPath(task.getUrl()));
					}

					@Override
					public void errorDownload(final SelfDownloadTask task, final Throwable error) {
						updateing.dismiss();
						Toast.makeText(getActivity(), "更新过程中出现了问题", Toast.LENGTH_LONG).show();
					}
				});
				downloadTask.execute();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				updateing.dismiss();
				Toast.makeText(getActivity(), "更新过程中出现了问题", Toast.LENGTH_LONG).show();
			}
		}
	}

}
