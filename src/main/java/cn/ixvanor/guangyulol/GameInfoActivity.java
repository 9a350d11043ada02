/*
 * Shows a game's detail screen: it fetches the game by the "gameid" extra, fills in screenshots,
 * description, rating and related-download pages, and drives one install button through the
 * download lifecycle. initdata requests the data; its callback posts message 100 or 987 to the
 * handler, which calls init on success or shows the retry view on failure. Button state is
 * recomputed from PreferenceUtil.verifyState on creation, each click and each resume. Download
 * progress arrives through fixlist, which updates gItem and repaints the button via sendState. The
 * download broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package cn.ixvanor.guangyulol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.bean.DownLoadSaveInfo;
import cn.ixvanor.guangyulol.bean.GameDetailBean;
import cn.ixvanor.guangyulol.bean.Related_Download;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.download.DownLoadUtils;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.fragment.MyBottomFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.MyViewPager;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class GameInfoActivity extends BaseActivity implements OnClickListener{
	LinearLayout middlelayout;//点击开关延展内容
	LinearLayout layout;
	GameDetailBean mdetailbean;//保存游戏内容
	/**
	 * True while the description is expanded; lay_expand's click handler toggles it.
	 */
	boolean flag = false;
	LinearLayout container;
	/**
	 * Defaults to 0 when the launching intent carries no "gameid" extra.
	 */
	int id;//游戏ID
	MyViewPager backiamge;//预览历图
	TextView title;//标题
	TextView info;//描述
	LinearLayout hScroll;//游戏图片预览
	/**
	 * 下载相关变量
	 */
	GameDetailBean.GameDetailItem gItem;
	Button install;
	Button num;
	DBHelper dbHelper;
	ArrayList<DownLoadSaveInfo> dbdowning;
	/**
	 * Latest download/install state for gItem, one of the Constans.FLAG_* values.
	 */
	int state;
	Activity activity;
	private MyReceiver mReceiver;
	/**
	 * 无网络等相关界面
	 */
	boolean islove = false;
	/**
	 * Created on the activity's thread, so init always runs on the UI thread and only after
	 * onCreate has returned, even if the data callback fires synchronously inside initdata.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			// 100 means mdetailbean was filled; 987 means the request failed, so the retry view
			// and the slow-network image are shown.
			if (msg.what == 100) {
				init();
			} else if (msg.what == 987) {
				// 网络图片情况
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};
	View netview;
	ImageView netImage;
	RelativeLayout refresh;//等待栏
	LinearLayout pointlay;//点
	ViewPager viewPager;
	LinearLayout lay_expand;
	RelativeLayout backrel;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gameinfo);
		
		/**
		 * 下载相关操作
		 */
		activity = this;
		// Registered for the download action here and unregistered in onDestroy; the registrations
		// must stay paired.
		mReceiver = new MyReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.ixvanor.guangyulol.download.action");
		activity.registerReceiver(mReceiver, filter);
		
		
		container=(LinearLayout)findViewById(R.id.container);
		id=getIntent().getIntExtra("gameid", 0);
		Log.e("SAX","ID=="+id);
		/**
		 * 无网络界面提示
		 */
		AsyncHttpRunner.resumeConnection();
		netview = findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		pointlay = (LinearLayout)findViewById(R.id.pointlay);
		lay_expand = (LinearLayout)findViewById(R.id.lay_expand);
		refresh.setClickable(true);
		// Tapping the retry view hides it, shows the loading image and repeats the request.
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initdata();
			}
		});
		// Called before dbHelper, backiamge and title are assigned; this works because init only
		// runs from a later handler message.
		initdata();
		dbHelper = new DBHelper(this);
		num = (Button) findViewById(R.id.num);
		num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(GameInfoActivity.this, ManageActivity.class);
				// Opens the management screen with tag 0.
				int tag = 0;
				intent.putExtra("tag", tag);
				startActivity(intent);
			}
		});
		backiamge = (MyViewPager)findViewById(R.id.backiamge);
		backrel = (RelativeLayout)findViewById(R.id.backrel);
		RelativeLayout back = (RelativeLayout)findViewById(R.id.back);
		title=(TextView)findViewById(R.id.title);
		back.setClickable(true);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	protected void initdata() {
		// The callback only stores the bean and posts a message, leaving all view work to the
		// handler.
		DataSourceUtil.getGameDetail(GameInfoActivity.this, id, new DataSourceListener(){
			@Override
			public void onGameDetail(GameDetailBean detailbean) {
				super.onGameDetail(detailbean);
				mdetailbean = detailbean;
				Message msg = new Message();
				msg.what = 100;
				handler.sendMessage(msg);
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
	
	
	ArrayList<String> imageUrls;
	/**
	 * Builds the screen from mdetailbean; returns early if the bean is null, but only after hiding
	 * the network view.
	 */
	private void init() {
		if( activity == null)
		return;
		
		netview.setVisibility(View.GONE); 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(0, 0, 5, 0);
		if(mdetailbean == null)
			return;
		hScroll = (LinearLayout)findViewById(R.id.hScroll);
		// Each URL becomes a thumbnail in hScroll and, through ImagePagerAdapter, a full-screen
		// page, so thumbnail i and page i refer to the same image.
		imageUrls = (ArrayList<String>) mdetailbean.getRs_src();
		for(int i = 0;i<imageUrls.size();i++){
			ImageView view = (ImageView)getLayoutInflater().inflate(R.layout.item_gallery_image, null, false);
			// The tag holds the image's index so the click handler can open the full-screen pager
			// at that page.
			view.setTag(i);
			imageLoader.displayImage(imageUrls.get(i), view);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					backiamge.setCurrentItem((Integer)v.getTag());
					backrel.setVisibility(View.VISIBLE);
				}
			});
			hScroll.addView(view, params);
		}
		backiamge.setAdapter(new ImagePagerAdapter());
		gItem = mdetailbean.getRs();
		LinearLayout.LayoutParams tempP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tempP.setMargins(5, 0, 5, 0);
		// One indicator dot per image, in the same order as the pager pages, so refreshPoint can
		// match dot i to page i.
		for(int i = 0;i<imageUrls.size();i++){
			ImageView temp=new ImageView(activity);
			temp.setImageResource(R.drawable.point_selector);
			pointlay.addView(temp,tempP);
		}
		backiamge.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				refreshPoint();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int scrollState) {
				
			}
		});
		// Marks the first dot selected at start, because onPageSelected only fires once the page
		// changes.
		int k = backiamge.getCurrentItem();
		if (pointlay != null && pointlay.getChildAt(k) != null) {
			pointlay.getChildAt(backiamge.getCurrentItem()).setSelected(true);
		}
		if(gItem != null ) {//有数据而初始化界面
			ImageView head = (ImageView)findViewById(R.id.image);
			imageLoader.displayImage(gItem.getThumb(), head, options1);
			TextView name = (TextView)findViewById(R.id.name);
			title.setText("详情");
			name.setText(gItem.getTitle());
			RatingBar score = (RatingBar)findViewById(R.id.score); 
			// Halves the star value for the rating bar, e.g. a star value of 7 gives a rating of
			// 3.5.
			score.setRating(gItem.getStar()/2.0F);
			TextView content = (TextView)findViewById(R.id.content);
			content.setText(gItem.getCategory()+" | "+gItem.getSize()+" | "+Util.getCountDownload(gItem.getClick())+" 人安装");
			info = (TextView)findViewById(R.id.info);
			// Content is parsed as HTML; LinkMovementMethod makes any links in it tappable.
			info.setText(Html.fromHtml(gItem.getContent()));
			info.setMovementMethod(LinkMovementMethod.getInstance());
			install = (Button)findViewById(R.id.install);
			
			install.setVisibility(View.VISIBLE);
			state = PreferenceUtil.verifyState(gItem, activity, dbHelper).getState();
			sendState(state);
			install.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-reads the state on each click rather than trusting the cached field, so
					// the action matches the current download status.
					state = PreferenceUtil.verifyState(gItem, activity,
							dbHelper).getState();
					switch (state) {
					case Constans.FLAG_UNDOWNLOAD:// 安装
						DownLoadUtils.addDownLoadTask(activity,
								gItem.getThumb(), gItem.getPackagename(),
								gItem.getTitle(), gItem.getGame_url());
						break;
					case Constans.FLAG_DOWNLOADING:// 当前数据正在下载
						DownLoadUtils.pauseDownLoadTask(activity,
								gItem.getGame_url());
						break;
					case Constans.FLAG_DOWNLOADPAUSE:// 当前数据暂停
						DownLoadUtils.continueDownLoadTask(activity,
								gItem.getGame_url());
						break;
					case Constans.FLAG_INSTALLED:// 当前数据应该打开
						if( activity == null)
							return;
						PackageManager pm = activity.getPackageManager();// 获得PackageManager对象
						Intent intent = new Intent();
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity; in that case nothing is started.
						intent =pm.getLaunchIntentForPackage(gItem.getPackagename());
						if (intent != null) {
							activity.startActivity(intent);
						}
						break;
						
					case Constans.FLAG_DOWNLOADED://需要安装
						DownLoadUtils.install(activity,gItem.getGame_url());
						break;
					default:
						break;
					}

				}
				});
			middlelayout = (LinearLayout)findViewById(R.id.middlelayout);
			middlelayout.setClickable(true);
			lay_expand.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Expects middlelayout's second child to be a RelativeLayout whose first child
					// is the description text.
					RelativeLayout rel = (RelativeLayout)middlelayout.getChildAt(1);
					if(!flag){
						// Keeps the old view's id so the replacement TextView takes its place in
						// the RelativeLayout's rules.
						int k = rel.getChildAt(0).getId();
						TextView tView = (TextView)LayoutInflater.from(getApplicationContext()).inflate(R.layout.text, null);
						tView.setText(Html.fromHtml(gItem.getContent()));
						((TextView)lay_expand.getChildAt(0)).setText("点击收起");
						((ImageView)lay_expand.getChildAt(1)).setBackgroundResource(R.drawable.btn_expanded);
						// Expanding swaps in a freshly inflated TextView, which has no line limit;
						// collapsing reuses that view and caps it at 5 lines with an ending
						// ellipsis.
						rel.removeViewAt(0);
						tView.setId(k);
						tView.setTextColor(Color.BLACK);
						rel.addView(tView,0);
						flag = true;
					}else{
						TextView tView = (TextView)rel.getChildAt(0);
						tView.setText(Html.fromHtml(gItem.getContent()));
						tView.setLines(5);
						tView.setTextColor(Color.parseColor("#000000"));
						((TextView)lay_expand.getChildAt(0)).setText("点击展开");
						((ImageView)lay_expand.getChildAt(1)).setBackgroundResource(R.drawable.btn_expand);
						tView.setEllipsize(TextUtils.TruncateAt.END);
						flag = false;
					}
				}
			});
			// Related downloads are paged in groups of four by MyFragmentAdapter.
			ArrayList<Related_Download> rList = (ArrayList<Related_Download>) mdetailbean.getRs_related();
			viewPager = (ViewPager)findViewById(R.id.viewpager);
			viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(),rList));
			viewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

		}
	}
	
	class MyFragmentAdapter extends FragmentPagerAdapter {// 后面四个
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
		ArrayList<Related_Download> rList;

		/**
		 * Creates rList.size()/4 pages using integer division: 10 items give 2 pages, and fewer
		 * than 4 give none.
		 */
		public MyFragmentAdapter(FragmentManager fm, ArrayList<Related_Download> relatedList) {
			super(fm);
			rList = relatedList;
			// Each MyBottomFragment receives the full list and its page index.
			for (int i = 0; i < rList.size()/4; i++) {
				mFragments.add(new MyBottomFragment(rList,i));
			}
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
	
	
	@Override
	protected void onResume() {
		// gItem is null until init has run; otherwise the state is rechecked so the button
		// reflects changes made on other screens.
		if(gItem != null){
			state = PreferenceUtil.verifyState(gItem, activity, dbHelper)
					.getState();
			sendState(state);
		}
		AnalyticsUtil.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtil.onPause(this);
	}
	
	/**
	 * Selects only the dot whose index equals the pager's current item and clears every other dot.
	 */
	private void refreshPoint() {
		if (pointlay != null) {
			for (int i = 0; i < pointlay.getChildCount(); i++) {
				if (pointlay.getChildAt(i) != null) {
					if (i != backiamge.getCurrentItem()   ) {
						pointlay.getChildAt(i).setSelected(false);
					} else {
						pointlay.getChildAt(i).setSelected(true);
					}
				}

			}
		}
	}
	
	
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, view, false);
			assert imageLayout != null;
			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// An OutOfMemoryError while loading is caught, leaving that page's image empty rather
			// than crashing.
			try {
			imageLoader.displayImage(imageUrls.get(position), imageView, options2);
			}
			catch ( OutOfMemoryError e) {
				e.printStackTrace();
			}
			imageLayout.setClickable(true);
			imageView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping a full-screen image hides the overlay and returns to the detail
					// view.
					backrel.setVisibility(View.GONE);
				}
			});
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is its own view, so identity comparison suffices.
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, and restoreState ignores its input, so the pager keeps
			// nothing across recreation.
			return null;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(mReceiver);
		// Shuts down the HTTP connection layer that onCreate resumed.
		AsyncHttpRunner.shutdownConnection();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 相关下载操作
	 */
	private void sendState(int state) {
		// Sets the button's label, background and clickability for each state; states not listed
		// leave it unchanged.
		switch (state) {
		case Constans.FLAG_UNDOWNLOAD:// 安装
			install.setText("安装");
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case Constans.FLAG_DOWNLOADING:// 正在下载
			install.setClickable(true);
			// With no progress value the button reads as pause; otherwise it shows the percentage,
			// e.g. schedule "42" shows "42%".
			if(gItem.getSchedule() == null || gItem.getSchedule().equals("")){
				install.setText("暂停");
				install.setBackgroundResource(R.drawable.btn_install_selector);
			}else{
				String num = gItem.getSchedule().toString().trim();
				install.setText(num + "%");
				install.setTextColor(Color.parseColor("#ffb2b2"));
				install.setBackgroundResource(R.drawable.btn_installing);
			}
			break;
		case Constans.FLAG_DOWNLOADPAUSE:// 暂停
			install.setText("继续");
			install.setClickable(true);
			install.setTextColor(Color.parseColor("#ff5757"));
			install.setBackgroundResource(R.drawable.btn_install_selector);
			break;
		case Constans.FLAG_INSTALLED:// 打开
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("打开");
			break;
		case Constans.FLAG_DOWNLOADED://需要安装
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		case Constans.FLAG_INSTALLING:
			// 安装
			install.setText("安装中");
			// The button is disabled only while installation is in progress.
			install.setClickable(false);
			install.setBackgroundResource(R.drawable.btn_installing);
			break;
		case Constans.FLAG_INSTALLFINISH:
			// 安装完成
			install.setClickable(true);
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("打开");
			break;
		case Constans.FLAG_INSTALLFAIL:
			// 安装失败
			install.setClickable(true);
			// A failed install also shows a long toast each time this state is rendered.
			Toast.makeText(activity, "安装失败", Toast.LENGTH_LONG).show();
			install.setBackgroundResource(R.drawable.btn_install_selector);
			install.setText("安装");
			break;
		default:
			break;
		}
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		if (gItem != null) {
			// 更改本地数据状态
			if (gItem.getGame_url().equals(url)) {
				gItem.setState(state);
				// indexOf > 0 requires a dash after the first character; a string without a dash,
				// or starting with one, updates only the state.
				if (speed.indexOf("-") > 0) {
					// Fields are read in order speed, schedule, downloaded size, total size, e.g.
					// "120KB/s-42-3.1M-7.4M" sets schedule to "42" and size to "7.4M".
					String[] parts = speed.split("-");
					gItem.setSpeed(parts[0]);
					gItem.setSchedule(parts[1]);
					gItem.setDownsize(parts[2]);
					gItem.setSize(parts[3]);
				}
			}
			if (gItem != null)
				sendState(gItem.getState());
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes the full-screen image overlay and only finishes the activity when it
		// is already hidden.
		if (backrel.getVisibility() == View.VISIBLE) {
			backrel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		
	}
	
	
}
