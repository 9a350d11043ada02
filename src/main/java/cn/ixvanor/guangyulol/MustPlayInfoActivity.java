/*
 * Shows one detail item, chosen by the intent's id, in a single-page pager once its data arrives.
 * initdata requests the item through DataSourceUtil, and the callbacks answer with handler
 * messages: 100 builds the page, 101 hides the loading view and shows a toast when the item has no
 * info, and 987 after a request error shows a retry button with a slow-network image. The retry
 * button sends the request again, and the num button opens ManageActivity on its download page.
 */
package cn.ixvanor.guangyulol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.bean.MustPlayInfoBean;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.fragment.MustplayInfoFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

public class MustPlayInfoActivity extends BaseActivity {
	/**
	 * Item to load, 0 when the intent has no extra.
	 */
	int id;
	ImageView netImage;
	View netview;
	RelativeLayout refresh;

	TextView title;
	MustPlayInfoBean mustInfoBean;
	DBHelper dbHelper;
	ArrayList<DownLoadSaveInfo> dbdowning;
	Button num;

	/**
	 * Created with the activity, so request results are handled on the main thread whatever thread
	 * the callbacks use.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 100) {
				init();
			} else if (msg.what == 101) {
				netview.setVisibility(View.GONE);
				((LOLApplication) getApplication()).showToast("暂未收到数据");
			} else if (msg.what == 987) {
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(RelativeLayout.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}

		}
	};

	private ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.must);

		Intent intent = getIntent();
		id = intent.getIntExtra("id", 0);

		viewPager = (ViewPager) findViewById(R.id.pager);

		// Paired with shutdownConnection in onDestroy.
		AsyncHttpRunner.resumeConnection();
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);

		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// Retry hides the button, shows the loading image and sends the request again; a later
		// error shows the button again through message 987.
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh.setVisibility(RelativeLayout.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});
		initdata();

		RelativeLayout back = (RelativeLayout) findViewById(R.id.back);
		back.setClickable(true);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		dbHelper = new DBHelper(this);
		num = (Button) findViewById(R.id.num);
		// Tag 1 opens ManageActivity on its second page, the download list.
		num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int tag = 1;
				intent.setClass(MustPlayInfoActivity.this, ManageActivity.class);
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});

	}

	/**
	 * A null bean sends no message, so the loading view stays as it is; any request error sends
	 * 987.
	 */
	protected void initdata() {
		DataSourceUtil.getMustPlayInfoList(MustPlayInfoActivity.this, id, 0, new DataSourceListener() {
			@Override
			public void onMustPlayInfoBeanResult(MustPlayInfoBean mustPlayInfoBean) {
				if (mustPlayInfoBean != null) {
					mustInfoBean = mustPlayInfoBean;
					Message msg = new Message();
					if (mustInfoBean.getInfo() != null) {
						msg.what = 100;
					} else {
						msg.what = 101;
					}
					handler.sendMessage(msg);
				}
				super.onMustPlayInfoBeanResult(mustPlayInfoBean);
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

	/**
	 * Only runs on message 100, which is sent only when getInfo is non-null, so the title read is
	 * covered.
	 */
	private void init() {
		netview.setVisibility(View.GONE);
		title.setText(mustInfoBean.getInfo().getTitle());
		viewPager.setAdapter(new MyMustPlayAdapter(getSupportFragmentManager(), mustInfoBean));
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened by resumeConnection in onCreate.
		super.onDestroy();
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}

	/**
	 * Holds a single MustplayInfoFragment built from the loaded bean, so the pager has exactly one
	 * page.
	 */
	class MyMustPlayAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

		public MyMustPlayAdapter(FragmentManager fm, MustPlayInfoBean mInfoBean) {
			super(fm);
			mFragments.add(MustplayInfoFragment.getInstance(mInfoBean));
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

	}
}
