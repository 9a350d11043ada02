/*
 * Settings screen with four tappable rows. The first shows a progress bar for three seconds and
 * then a random size label. The second runs DataSourceUtil.checkUpdate behind a spinner that
 * cannot be cancelled, and the handler dismisses it when the check reports back. The third pushes
 * MyViewFragment and passes on the tag given to getInstance, and the fourth opens a share with the
 * app's icon, name and text.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.SelfUpdataInfo;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.xz.R;

import com.jalvero.sharesdk.ShareUtil;

import java.util.Random;

@SuppressLint("ValidFragment")
public class SetFragment extends Fragment implements OnClickListener {

	private ProgressDialog loading;
	/**
	 * tag is set only by getInstance. A fragment rebuilt by the system through the no-argument
	 * constructor has tag 0.
	 */
	private int tag;
	
	public static final SetFragment getInstance(int tag){
		SetFragment f=new SetFragment();
		f.tag=tag;
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		container = (ViewGroup) inflater.inflate(R.layout.setting, null);
		container.findViewById(R.id.rel_1).setOnClickListener(this);
		container.findViewById(R.id.rel_2).setOnClickListener(this);
		container.findViewById(R.id.rel_3).setOnClickListener(this);
		container.findViewById(R.id.rel_4).setOnClickListener(this);
		progressBar=(ProgressBar)container.findViewById(R.id.delete_bar);
		residual=(TextView)container.findViewById(R.id.residual);
		return container;
	}
	ProgressBar progressBar;
	TextView residual;
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.rel_1) {
			Random random=new Random();
			// The whole part is 0 to 4 plus a fraction below 1, so b is below 5. For example, 3 +
			// 0.27 prints "3.27", and its first three characters give "3.2M".
			float b=random.nextInt(5)+random.nextFloat();
			String temp=b+"";
			residual.setText(temp.subSequence(0, 3)+"M");
			residual.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The progress bar shows for 3 s, and then message 999 hides it and shows the size.
			handler.sendEmptyMessageDelayed(999, 3000);
			
		}else if (v.getId()==R.id.rel_2) {
			update();
		}else if (v.getId()==R.id.rel_3) {
			// Adds the fragment on top of R.id.content and puts the transaction on the back stack,
			// so Back removes it.
			FragmentTransaction ft=getFragmentManager().beginTransaction();
			ft.add(R.id.content, MyViewFragment.getInstance(tag));
			ft.addToBackStack(null);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}else if (v.getId()==R.id.rel_4) {
			ShareUtil.Share(getActivity(), R.drawable.app, R.string.app_name, getString(R.string.app_name), "哇~几世姻缘让我终于找到了你「乐玩盒子」最靠谱的游戏推荐平台，小编摸着良心带给你最真实的快乐，吾已亲身体验，汝不下一个看看？官方下载地址：http://m.gamebox.example/app.html"
					, "http://m.gamebox.example/app.html", "http://img.gamebox.example/uploads/20140716/n8s9hzVrevldYJ.png");
		}
	}
	/**
	 * Both codes only dismiss the dialog. Code 101 means an update record was received and stored
	 * in selfupdateinfo.
	 */
	int update_message_latest=100;
	int update_message_begin=101;
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==999) {
				progressBar.setVisibility(View.GONE);
				residual.setVisibility(View.VISIBLE);
			}else if ((msg.what==update_message_latest||msg.what==update_message_begin)&&loading!=null) {
				// the version check has finished
				loading.dismiss();
			}
		};
	};
	SelfUpdataInfo selfupdateinfo;
	private ProgressDialog updateing;
	private void update(){
		loading = new ProgressDialog(getActivity());
		loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loading.setCancelable(false);
		loading.setTitle("版本检查中...");
		loading.show();
		DataSourceUtil.checkUpdate(new DataSourceListener() {
			@Override
			public void onSelfCheck(SelfUpdataInfo updateinfo) {
				super.onSelfCheck(updateinfo);

				// A null result means no newer version was reported.
				if (updateinfo == null) {
					handler.sendEmptyMessage(update_message_latest);
				} else {
					selfupdateinfo = updateinfo;
					handler.sendEmptyMessage(update_message_begin);
				}

			}

			// A failure is handled as "latest" so the dialog, which cannot be cancelled, still
			// closes.
			public void onException(java.lang.Exception e) {
				super.onException(e);
				handler.sendEmptyMessage(update_message_latest);
			}
		});
	}}
