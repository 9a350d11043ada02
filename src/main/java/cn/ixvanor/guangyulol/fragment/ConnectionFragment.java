/*
 * Shows a titled page with a back control, two text entries and a share case, all routed through
 * onClick. The back control removes this fragment; each text entry passes its own trimmed text,
 * the value 2 and a fixed title to the inherited setbundle. The share case hands url, titleContent
 * and a fixed image URL to ShareUtil.Share. url and name come only from the two-argument
 * constructor; the no-argument one leaves them null, so the title text is then null.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvanor.guangyulol.xz.R;

import com.jalvero.sharesdk.ShareUtil;

@SuppressLint({ "JavascriptInterface", "ValidFragment" })
public class ConnectionFragment extends BaseFragment implements View.OnClickListener {

	String titleContent;
	private TextView weibo_1, weibo_2;
	// Message code 120 expects msg.obj to be an Integer, which is unboxed into progress.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 120:
				int progress = (Integer) msg.obj;

				break;
			}
		}
	};
	String url;
	String name;

	public ConnectionFragment() {

	};

	// The fragment framework recreates fragments through the no-argument constructor, so url and
	// name set here are not restored after such a recreation.
	public ConnectionFragment(String url, String name) {
		this.url = url;
		this.name = name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.connection, null);
		((TextView) view.findViewById(R.id.title_name)).setText(name);

		
		view.findViewById(R.id.back).setOnClickListener(this);
		
		weibo_1 = (TextView) view.findViewById(R.id.weibo_1);
		weibo_1.setOnClickListener(this);

		weibo_2 = (TextView) view.findViewById(R.id.weibo_2);
		weibo_2.setOnClickListener(this);

		initwidget();
		return view;
	}

	private void initwidget() {

	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			// Removes only this fragment; the back stack is not popped.
			ft.remove(this);
			ft.commit();
			break;

		case R.id.weibo_1:
			// trim strips surrounding whitespace from the shown text before it is used as the
			// target.
			setbundle(weibo_1.getText().toString().trim(), 2, "腾讯微博");
			break;

		case R.id.weibo_2:
			setbundle(weibo_2.getText().toString().trim(), 2, "新浪微博");
			break;
		case R.id.share:
			ShareUtil.Share(activity, R.drawable.app, R.string.app_name, null, titleContent, url, "http://sj.gamesite.example/uploads/20140716/n8s9hzVrevldYJ.png");
			break;
		}
	}

}
