/*
 * Shows one anchor's profile page inside a fragment. onCreateView binds the views and reads the
 * list of followed anchors from the local database. It then calls initData, which starts two
 * asynchronous fetches: the anchor's profile and a game list. Each listener stores its bean in a
 * field and posts a message to the Handler, which runs initView (100) or initGame (101) on the
 * Handler's thread while the fragment is attached; a failed fetch posts 987, which only resumes
 * AsyncHttpRunner. initView fills the description, tags, shops and video strip and starts
 * loadHead, whose background thread posts 200 once the avatar bitmaps exist. The follow button
 * keeps its state as an Integer tag, 1 for not followed and 2 for followed, which onClick flips
 * while adding or deleting the database row.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.GameActivity;
import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.bean.AnchorBean;
import cn.ixvanor.guangyulol.bean.FindGameBean;
import cn.ixvanor.guangyulol.bean.LolBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.ImageTools;
import cn.ixvanor.guangyulol.util.ImageUtil;
import cn.ixvanor.guangyulol.xz.R;

import java.util.List;

/**
 * 主播详情页面
 */
@SuppressLint("ValidFragment")
public class AnchorInfoFragment extends BaseFragment implements OnClickListener {
	/**
	 * Set only by the profile listener; if it is already set when initData runs, the page is
	 * filled at once and no request is made.
	 */
	private AnchorBean mAnchorBean;
	private FindGameBean mFindGameBean;
	private AnchorBean.People people;
	private List<AnchorBean.Dianpu> dianpu;
	private List<AnchorBean.Shipin> shipin;
	private String name;
	private TextView anchor_content;
	private ImageView love_image;
	private LinearLayout anchor_tag_layout, body,addCared;
	private TextView love_num;
	private ImageView iv_background;
	private LinearLayout dianpuLayout;
	private LinearLayout anchor_game, anchor_video;
	public List<String> anchor = null;

	public AnchorInfoFragment() {
	}

	/** The name also goes into the arguments, which a recreated fragment gets back. */
	public AnchorInfoFragment(String name) {
		this.name = name;
		Bundle args = new Bundle();
		args.putString("name", name);
		setArguments(args);
	}

	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The argument overrides the field, so a fragment rebuilt through the no-argument
		// constructor still gets its name.
		if (getArguments() != null) {
			name = getArguments().getString("name");
		}
		View view = inflater.inflate(R.layout.anchor_fragment, null);
		TextView title_name = (TextView) view.findViewById(R.id.title_name);
		anchor_content = (TextView) view.findViewById(R.id.anchor_content);
		anchor_content.setText(name);
		head = (ImageView) view.findViewById(R.id.head);
		// Read before initData so that initView can mark the follow state whether it runs straight
		// away or later from the handler.
		anchor = DataSourceCacheDao.getAnchor(DBHelper.getInstance(getActivity()));
		view.findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The title-bar back button removes this fragment directly rather than
						// popping the back stack.
						getFragmentManager().beginTransaction()
								.remove(AnchorInfoFragment.this).commit();
					}
				});
		iv_background = (ImageView) view.findViewById(R.id.iv_background);
		anchor_game = (LinearLayout) view.findViewById(R.id.anchor_game);
		anchor_video = (LinearLayout) view.findViewById(R.id.anchor_video);
		anchor_tag_layout = (LinearLayout) view.findViewById(R.id.anchor_tag);
		body = (LinearLayout) view.findViewById(R.id.body);
		dianpuLayout = (LinearLayout) view.findViewById(R.id.dianpu);
		love_num = (TextView) view.findViewById(R.id.love_num);
		weibo = (TextView) view.findViewById(R.id.weibo);
		zhanji = (TextView) view.findViewById(R.id.zhanji);
		TextView anchor_name = (TextView) view.findViewById(R.id.anchor_name);
		love_image = (ImageView) view.findViewById(R.id.love_image);
		addCared=(LinearLayout)view.findViewById(R.id.addCared);
		view.findViewById(R.id.anchor_video_title).setOnClickListener(this);
		view.findViewById(R.id.anchor_game_title).setOnClickListener(this);
		weibo.setOnClickListener(this);
		zhanji.setOnClickListener(this);
		addCared.setOnClickListener(this);
		// Tag 1 means not followed. initView may switch it to 2, and onClick reads it to choose
		// between follow and unfollow.
		addCared.setTag(Integer.valueOf(1));
		// The name labels below are set after this call; any bean data arrives later through the
		// handler.
		initData();
		anchor_name.setText(name);
		title_name.setText(name);
		return view;
	}

	public void initData() {
		if (mAnchorBean != null) {
			initView();
		} else {
			String url = "http://api.example/index.php?m=app&a=home&name=" + name;
			DataSourceUtil.getAnchorList(activity, url,
					new DataSourceListener() {
						@Override
						public void onAnchorBean(AnchorBean anchorBean) {
							// A null bean posts nothing, so the page keeps whatever the layout and
							// the name labels show.
							if (anchorBean != null) {
								mAnchorBean = anchorBean;
								handler.sendEmptyMessage(100);
							}
							super.onAnchorBean(anchorBean);
						}

						@Override
						public void onException(Exception e) {
							// Both fetches report failure with the same 987 message, so the
							// handler cannot tell which one failed.
							Message msg = new Message();
							msg.what = 987;
							handler.sendMessage(msg);
							super.onException(e);
						}
					});
			// The game request passes two empty strings and does not use the anchor name, so every
			// anchor page asks for the same list.
			DataSourceUtil.getFindGameList(activity, "", "",
					new DataSourceListener() {
						@Override
						public void onFindGameBean(FindGameBean findGameBean) {
							if (findGameBean != null) {
								mFindGameBean = findGameBean;
								handler.sendEmptyMessage(101);
							}
							super.onFindGameBean(findGameBean);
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
	}

	private TextView weibo;
	private TextView zhanji;
	private ImageView head;
	private List<LolBean> lolList1;
	private Bitmap headBitmap;
	private Bitmap output;

	/**
	 * The network listeners and the avatar thread post here instead of touching views themselves;
	 * the handler uses the looper of the thread that built the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// Results that arrive after the fragment has been detached are dropped instead of
				// inflating views without an activity.
				if (getActivity() != null) {
					initView();
				}
				break;
			case 101:
				if (getActivity() != null) {
					initGame();
				}
				LogUtil.e("bai", "101");
				break;
			case 200:
				// Both bitmaps were written by the loadHead thread before it posted 200, so they
				// are set by the time they are read here.
				head.setImageBitmap(output);
				iv_background.setImageDrawable(ImageTools.BoxBlurFilter(
						headBitmap, 3, 4));
				break;
			case 987:
				if (msg.what == 987) {

					AsyncHttpRunner.resumeConnection();
				}

				break;
			}
		}
	};

	/**
	 * The three lists are copied into fields first because initShipin, loadHead and loadDianpu
	 * read those fields and not the bean.
	 */
	public void initView() {
		if (mAnchorBean != null) {
			people = mAnchorBean.people;
			dianpu = mAnchorBean.dianpu;
			shipin = mAnchorBean.shipin;
			initShipin();
			loadHead();
			loadDianpu();
			anchor_content.setText(people.description);
			String tag = people.tag;
			// A missing or empty weibo link greys the label and disables its clicks; the rank
			// check below does the same for the record link.
			if (people.weibo == null || "".equals(people.weibo)
					|| people.weibo.length() < 1) {
				weibo.setTextColor(Color.GRAY);
				weibo.setClickable(false);
			}
			if (people.rank == null || "".equals(people.rank)
					|| people.rank.length() < 1) {
				zhanji.setTextColor(Color.GRAY);
				zhanji.setClickable(false);
			}

			// The name held in Constans.anchor_name always counts as followed; any other name is
			// looked up in the cached list. Repeated matches set the same state, so duplicates do
			// no harm.
			if (name.equals(Constans.anchor_name)) {
				love_image.setSelected(true);
				love_num.setText("已关注");
				addCared.setTag(Integer.valueOf(2));
			} else {
				if (anchor != null) {
					for (int i = 0; i < anchor.size(); i++) {
						if (name.equals(anchor.get(i))) {
							love_image.setSelected(true);
							love_num.setText("已关注");
							addCared.setTag(Integer.valueOf(2));
						}
					}
				}
			}
			if (tag != null && !"".equals(tag)) {
				// "a,b" adds two tag views. An empty piece between commas is kept, so "a,,b" adds
				// three views with an empty middle one.
				String[] tags = tag.split(",");
				for (int i = 0; i < tags.length; i++) {
					View anchor_tag_view = LayoutInflater.from(activity)
							.inflate(R.layout.anchor_tag, null);
					TextView anchor_tag_name = (TextView) anchor_tag_view
							.findViewById(R.id.anchor_tag_name);
					anchor_tag_name.setText(tags[i]);
					anchor_tag_layout.addView(anchor_tag_view);
				}
			} else {
				anchor_tag_layout.setVisibility(View.GONE);
			}
		}
	}

	public void loadDianpu() {
		if (dianpu != null && dianpu.size() > 0) {
			Integer[] imgs = new Integer[] { R.drawable.anchor_tag_1,
					R.drawable.anchor_tag_2, R.drawable.anchor_tag_3,
					R.drawable.anchor_tag_4, R.drawable.anchor_tag_5,
					R.drawable.anchor_tag_6 };

			// Old shop views are cleared first, so another call does not stack duplicates.
			body.removeAllViews();
			LayoutInflater localLayoutInflater = getActivity().getLayoutInflater();
			LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			rl.setMargins(10, 0, 10, 0);
			for (int i = 0; i < dianpu.size(); i++) {
				final AnchorBean.Dianpu dp = dianpu.get(i);
				final View convertView = localLayoutInflater.inflate(
						R.layout.anchor_dianpu_item, null, false);
				convertView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setbundle(dp.url, 2, "店铺");
					}
				});
				TextView dianpu_name = (TextView) convertView
						.findViewById(R.id.dianpu_name);
				dianpu_name.setText(dp.title);
				// shop ids start at 1; anything outside 1..6 uses the last icon
				int index = dp.id - 1;
				// For example, id 3 gives index 2 and anchor_tag_3, while id 0 (index -1) and id 9
				// (index 8) both fall back to index 5.
				if (index < 0 || index > 5) {
					index = 5;
				}
				ImageView imageView = (ImageView) convertView
						.findViewById(R.id.dianpu_image);
				imageView.setImageResource(imgs[index]);
				body.addView(convertView, rl);
			}
		} else {
			dianpuLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addCared:
			// Following selects the heart, sets tag 2, stores the name with value 1 and logs the
			// event; the else branch undoes each of these steps.
			if(((Integer)v.getTag()).intValue()==1){
				love_image.setSelected(true);
				love_num.setText("已关注");
				v.setTag(Integer.valueOf(2));
				DataSourceCacheDao.addAnchor(DBHelper.getInstance(activity), name, 1);
				Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
				AnalyticsUtil.addCared(getActivity(), name);
			}else{
				love_image.setSelected(false);
				love_num.setText("关注");
				v.setTag(Integer.valueOf(1));
				DataSourceCacheDao.deleteAnchor(DBHelper.getInstance(activity), name);
				Toast.makeText(activity, "已取消关注", Toast.LENGTH_SHORT).show();
				AnalyticsUtil.cancelCared(getActivity(), name);
			}
			break;
		case R.id.weibo:
			// people is null until the profile has loaded, so early clicks do nothing.
			if (people != null)
				setbundle(people.weibo, 2, "微博");
			break;
		case R.id.zhanji:
			if (people != null)
				setbundle(people.rank, 2, "战绩");
			break;
		case R.id.anchor_video_title:
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// The video list is added on top of this page and put on the back stack, so going back
			// returns here.
			transaction.add(R.id.anchor_fragment_root,
					new AnchorVideoFragment(name));
			transaction.addToBackStack("anchor_fragment_root");

			transaction.commit();
			break;
		case R.id.anchor_game_title:
			Intent intent = new Intent();
			intent.setClass(getActivity(), GameActivity.class);
			startActivity(intent);
			break;
		}
	}

	public void loadHead() {
		if (people != null) {
			// The image is fetched off the main thread; its results travel to the handler only
			// through the headBitmap and output fields.
			new Thread() {
				@Override
				public void run() {
					headBitmap = ImageUtil.getbitmap(people.head);
					output = ImageTools.toRoundCorner(headBitmap);
					handler.sendEmptyMessage(200);
				}
			}.start();
		}
	}

	public void initShipin() {
		// An empty but non-null list still appends an empty strip. Each call appends another strip
		// to anchor_video without clearing the old ones.
		if (shipin != null) {
			LinearLayout convertView = (LinearLayout) LayoutInflater.from(
					getActivity()).inflate(R.layout.find_video_item, null);
			LinearLayout scroll = (LinearLayout) convertView
					.findViewById(R.id.scroll);
			// Clears any children the freshly inflated item layout declares before the real items
			// are added.
			scroll.removeAllViews();
			final LinearLayout.LayoutParams locale_layout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			locale_layout.setMargins(15, 0, 15, 0);
			for (int i = 0; i < shipin.size(); i++) {
				final AnchorBean.Shipin as = shipin.get(i);
				View v = getActivity().getLayoutInflater().inflate(
						R.layout.anchor_item_pager_speical, null, false);
				v.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						setbundle(as.url, 1, "视频");
					}
				});
				TextView name = (TextView) v.findViewById(R.id.name);
				name.setText(as.getTitle());
				ImageView image = (ImageView) v.findViewById(R.id.image);

				imageLoader.displayImage(as.getImage(), image);

				scroll.addView(v, locale_layout);
			}
			anchor_video.addView(convertView);

		}
	}

	/**
	 * Reached only from message 101, which is posted only after mFindGameBean has been set. Like
	 * initShipin, it appends a new strip on each call.
	 */
	public void initGame() {
		LinearLayout convertView1 = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.find_game_item, null);
		LinearLayout scroll1 = (LinearLayout) convertView1
				.findViewById(R.id.scroll);
		scroll1.removeAllViews();
		lolList1 = mFindGameBean.game;
		final LinearLayout.LayoutParams locale_layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		locale_layout.setMargins(15, 0, 15, 20);
		for (int i = 0; i < lolList1.size(); i++) {
			final LolBean lolBean = lolList1.get(i);
			View v = getActivity().getLayoutInflater().inflate(
					R.layout.item_pager_speical_1, null, false);
			// The game id travels as the view's tag and is read back in the click to become the
			// "gameid" extra for GameInfoActivity.
			v.setTag(Integer.valueOf(lolBean.getId()));
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("gameid", id);
					intent.setClass(getActivity(), GameInfoActivity.class);
					startActivity(intent);
				}
			});
			TextView name = (TextView) v.findViewById(R.id.name);
			String title = "";
			// Titles longer than five characters are cut to their first five, so a seven-character
			// title loses its last two; null titles pass through unchanged.
			if (lolBean.getTitle() != null && lolBean.getTitle().length() > 5) {
				title = lolBean.getTitle().substring(0, 5);
			} else {
				title = lolBean.getTitle();
			}
			name.setText(title);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			imageLoader.displayImage(lolList1.get(i).getImage(), image);
			scroll1.addView(v, locale_layout);
		}
		anchor_game.addView(convertView1);

	}

	@Override
	public boolean onBackPressed() {
		// Handles back the same way as the title-bar button, by removing this fragment, and
		// returns true.
		getFragmentManager().beginTransaction().remove(this).commit();
		return true;
	}
}
