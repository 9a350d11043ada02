/*
 * Builds a discovery screen of shortcut tiles and a horizontal strip of games. onCreateView wires
 * each tile to onClick, which opens pages through the inherited setbundle, starts GameActivity, or
 * adds BoutiqueGameFragment on the back stack. initFindData reuses mFindGameBean when it is
 * already loaded; otherwise it requests the game list, keeps a non-null result and posts message
 * 100, and the handler then calls initView if an activity is attached. A failed request posts 987,
 * which calls AsyncHttpRunner.resumeConnection.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameActivity;
import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.bean.FindGameBean;
import cn.ixvanor.guangyulol.bean.LolBean;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class FindFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Shared through getInstance; because mFindGameBean lives on this object, a later onCreateView
	 * builds the strip straight from the cached bean.
	 */
	private static FindFragment instance;
	private RelativeLayout sliding_game;

	Intent intent;

	private FindGameBean mFindGameBean;

	public static final FindFragment getInstance() {
		if (instance == null) {
			instance = new FindFragment();
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.found_fragment, null);
		view.findViewById(R.id.tag_1).setOnClickListener(this);
		view.findViewById(R.id.tag_2).setOnClickListener(this);
		view.findViewById(R.id.tag_3).setOnClickListener(this);
		view.findViewById(R.id.tag_4).setOnClickListener(this);
		view.findViewById(R.id.tag_5).setOnClickListener(this);
		view.findViewById(R.id.tag_6).setOnClickListener(this);
		view.findViewById(R.id.sliding_title).setOnClickListener(this);
		view.findViewById(R.id.titel_games).setOnClickListener(this);
		sliding_game = (RelativeLayout) view.findViewById(R.id.sliding_game);

		// 查询战力、英雄、赛事、小智、在线、精品游戏。

		initFindData();

		return view;
	}

	protected void initList() {
	}

	@Override
	public void fixlist(String url, int state, String speed) {
	}

	private void initFindData() {
		// After the first non-null result is stored, later view creations reuse it without a new
		// request.
		if (mFindGameBean != null) {
			initView();
		} else {
			DataSourceUtil.getFindGameList(activity, "", "",
					new DataSourceListener() {
						@Override
						public void onFindGameBean(FindGameBean findGameBean) {
							// A null result stores nothing and posts nothing, so no strip is built
							// for it.
							if (findGameBean != null) {
								mFindGameBean = findGameBean;
								// View work is posted to the handler so initView runs on the
								// handler's thread rather than inside the callback.
								handler.sendEmptyMessage(100);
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

	class ViewHolder {
		ImageView image;
		ImageView head;
		TextView title;
		TextView content;
		TextView collection;
		TextView name;
		TextView down;
	}

	public void initView() {
		// Builds one tile per game, each tagged with the game id, given a title and image, and
		// appended to the strip with 17-pixel side margins; the finished strip is then added to
		// sliding_game.
		LinearLayout convertView = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(R.layout.find_game_item, null);
		LinearLayout scrollView = (LinearLayout) convertView
				.findViewById(R.id.scroll);
		scrollView.removeAllViews();
		final ArrayList<LolBean> array = (ArrayList<LolBean>) mFindGameBean.game;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(17, 0, 17, 0);
		for (int i = 0; i < array.size(); i++) {
			final LolBean imagenews = array.get(i);
			final View view = getActivity().getLayoutInflater().inflate(
					R.layout.item_pager_speical_1, null, false);
			// The id is stored as the tag and unboxed as an Integer on click, then passed to
			// GameInfoActivity under the "gameid" extra.
			view.setTag(imagenews.getId());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("gameid", id);
					intent.setClass(getActivity(), GameInfoActivity.class);
					FindFragment.this.startActivity(intent);
				}
			});
			String title;
			// Titles longer than five characters keep only their first five, so a seven-character
			// title loses its last two; null or shorter titles pass through unchanged.
			if (imagenews.getTitle() != null
					&& imagenews.getTitle().length() > 5) {
				title = imagenews.getTitle().substring(0, 5);
			} else {
				title = imagenews.getTitle();
			}
			((TextView) view.findViewById(R.id.name)).setText(title);
			imageLoader.displayImage(array.get(i).getImage(),
					(ImageView) view.findViewById(R.id.image));
			scrollView.addView(view, params);
		}
		sliding_game.addView(convertView);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Skips building when no activity is attached, since initView inflates through
				// getActivity.
				if (getActivity() != null) {
					initView();
				}
				break;
			case 200:
				// Code 200 expects msg.obj to be an AddCaredFragment.MsgBean carrying a bitmap and
				// the image view to show it in.
				AddCaredFragment.MsgBean mb = (AddCaredFragment.MsgBean) msg.obj;
				mb.cover_image.setImageBitmap(mb.bitmap);
				break;
			case 987:
				AsyncHttpRunner.resumeConnection();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tag_1 to tag_4 and tag_6 go to setbundle with the value 2 and a title; tag_5 and the two
		// title views are handled inside the app.
		case R.id.tag_1:
			setbundle("http://lol.portal.example/html/search.htm", 2, "战力查询");
			break;
		case R.id.tag_2:
			setbundle("http://lol.portal.example/index.php?m=app&c=index&a=hero", 2,
					"英雄视频");
			break;
		case R.id.tag_3:
			setbundle("http://lol.portal.example/index.php?m=app&a=bisai", 2, "赛事赛程");
			break;
		case R.id.tag_4:
			setbundle(
					"http://bbs.portal.example/forum.php?mod=forumdisplay&fid=2", 2,
					"小智福利");
			break;
		case R.id.sliding_title:
		case R.id.titel_games:
			intent = new Intent();
			intent.setClass(getActivity(), GameActivity.class);
			startActivity(intent);
			break;
		case R.id.tag_5:
			// Adds the boutique fragment on top of this screen rather than replacing it, under a
			// named back-stack entry so Back removes it.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.find_fragment_root,new BoutiqueGameFragment("http://m.gamesite.example/app.html?lol",
			"精品游戏"));
			ft.addToBackStack("BoutiqueGameFragment");
			ft.commit();
			break;
		case R.id.tag_6:
			setbundle("http://m.gamesite.example/h5?lol", 2, "在线游戏");
			break;
		}
	}
}
