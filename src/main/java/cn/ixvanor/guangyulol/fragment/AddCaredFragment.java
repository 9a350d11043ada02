/*
 * Shows a list of items the user can follow, built as three titled sections from one fetched
 * AddCaredBean. Each row has a toggle that adds or removes the row's name in the local anchor
 * table. The fetch callback and image threads talk to the view only through the handler, using
 * codes 100 (build rows), 987 (show the slow-network state) and 200 (set a rounded thumbnail).
 * getInstance hands out one static instance, so a bean loaded once is kept and later views skip
 * the fetch. Each toggle keeps its own state in its view id (1 or 2) and its tag (the name).
 */
package cn.ixvanor.guangyulol.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.bean.AddCaredBean;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.ImageTools;
import cn.ixvanor.guangyulol.util.ImageUtil;
import cn.ixvanor.guangyulol.xz.R;

import java.util.List;

public class AddCaredFragment extends BaseFragment {

	private static AddCaredFragment addFragment;
	private LinearLayout addCared;

	/**
	 * The first call creates the instance; later calls return the same object along with its
	 * loaded bean.
	 */
	public static AddCaredFragment getInstance() {
		if (addFragment == null) {
			addFragment = new AddCaredFragment();
		}
		return addFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_cared_fragment, null);
		addCared = (LinearLayout) view.findViewById(R.id.addCared);
		// The network view stays visible until rows are built. On failure the refresh row inside
		// it is shown.
		netview = view.findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		ImageView head=(ImageView) view.findViewById(R.id.head);
		// The header drawable is decoded and given rounded corners before display.
		Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.cared_head);
		Bitmap output=ImageTools.toRoundCorner(bitmap);
		head.setImageBitmap(output);
		// Must run after the view lookups above, since the handler paths it triggers use netview,
		// refresh and netImage.
		initData();
		return view;
	}
	/**
	 * Uses data already loaded when present, and hides the network view. Otherwise the fetch
	 * callbacks post 100 on success or 987 on failure, so view work runs on the handler's thread.
	 * A null result posts nothing and leaves the network view showing.
	 */
	private void initData() {
		if (mAddCaredBean != null) {
			initView();
			netview.setVisibility(View.GONE);
		} else {
			DataSourceUtil.getAddCaredList(activity,
					"http://api.heroportal.example/index.php?m=app&c=index&a=guanzhu", "", "",
					new DataSourceListener() {

						@Override
						public void onAddCaredBean(AddCaredBean addCaredBean) {
							if (addCaredBean != null) {
								mAddCaredBean = addCaredBean;
								handler.sendEmptyMessage(100);
							}
							super.onAddCaredBean(addCaredBean);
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

	private Bitmap output;
	private List<AddCaredBean.CaredBase> jieshuo;
	private List<AddCaredBean.CaredBase> zhandui;
	private List<AddCaredBean.CaredBase> saishi;
	private List<AddCaredBean.CaredBase> hero;
	/**
	 * Reassigned for each row, so by click time it holds the last item. The listeners read the
	 * name from the view tag instead.
	 */
	AddCaredBean.CaredBase cb = null;
	View netview;
	ImageView netImage;
	private View title;
	RelativeLayout refresh;
	/**
	 * Both image fields are overwritten per row and end up holding the last row's views.
	 */
	private ImageView cover_image;
	private ImageView cover_cared;

	/**
	 * Appends each section's title and rows to addCared. The followed-name list is read once per
	 * call, and a row counts as followed when a name matches it exactly.
	 */
	private void initView() {
		View view = null;
		List<String> anchor = DataSourceCacheDao
				.getAnchor(DBHelper.getInstance(activity));
		// With a null bean, the lists keep whatever they held before.
		if (mAddCaredBean != null) {
			jieshuo = mAddCaredBean.jieshuo;
			zhandui = mAddCaredBean.zhandui;
			saishi = mAddCaredBean.saishi;
			hero = mAddCaredBean.hero;
		}
		// A null or empty list adds neither a title nor any rows.
		if (jieshuo != null && jieshuo.size() > 0) {
			title = LayoutInflater.from(activity).inflate(
					R.layout.add_titile_item_fragment, null);
			TextView title_name = (TextView) title
					.findViewById(R.id.title_name);
			title_name.setText("解说");
			addCared.addView(title);
			for (int i = 0; i < jieshuo.size(); i++) {
				cb = jieshuo.get(i);
				 view = LayoutInflater.from(activity).inflate(
						R.layout.add_cared_item_fragment, null);
				 cover_image = (ImageView) view.findViewById(R.id.cover_image);
				 cover_cared = (ImageView) view.findViewById(R.id.cover_cared);
				TextView cover_name = (TextView) view
						.findViewById(R.id.cover_name);
				TextView cover_info = (TextView) view
						.findViewById(R.id.cover_info);
				cover_name.setText(cb.name);
				cover_info.setText(cb.description);
				addCared.addView(view);
				// This section loads thumbnails through setImage (rounded, on its own thread); the
				// other two use imageLoader.displayImage.
				setImage(cb.thumb, cover_image);
				// the view id marks the follow state: 1 not followed, 2 followed
				cover_cared.setBackgroundResource(R.drawable.cared_add);
				cover_cared.setTag(cb.name);
				cover_cared.setId(1);
				// Defaults to id 1. A name found in the list switches it to 2, e.g. with the list
				// ["A", "B"] the row "B" ends with id 2 and the delete drawable.
				if (anchor != null && anchor.size() > 0) {
					cover_cared.setId(1);
					cover_cared.setBackgroundResource(R.drawable.cared_add);
					for (int j = 0; j < anchor.size(); j++) {
						String anchorName = anchor.get(j);
						if (anchorName!=null&&anchorName.equals(cb.name)) {
							cover_cared.setId(2);
							cover_cared
									.setBackgroundResource(R.drawable.cared_delete);
						}
					}
				}
				// Id 2 removes the name from the anchor table and sets id 1; any other id adds the
				// name with value 1 and sets id 2. The drawable is changed before the database
				// call.
				cover_cared.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == 2) {
							v.setBackgroundResource(R.drawable.cared_add);
							v.setId(1);
							DataSourceCacheDao.deleteAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag());
						} else {
							v.setBackgroundResource(R.drawable.cared_delete);
							v.setId(2);
							DataSourceCacheDao.addAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag(), 1);
						}
					}
				});
				
			}
		}

		// Built the same way as the first section, with the thumbnail loaded by imageLoader after
		// the listener is set.
		if (zhandui != null && zhandui.size() > 0) {
			title = LayoutInflater.from(activity).inflate(
					R.layout.add_titile_item_fragment, null);
			TextView title_name = (TextView) title
					.findViewById(R.id.title_name);
			title_name.setText("战队");
			addCared.addView(title);
			for (int i = 0; i < zhandui.size(); i++) {
				cb = zhandui.get(i);
				 view = LayoutInflater.from(activity).inflate(
						R.layout.add_cared_item_fragment, null);
				// This local variable shadows the cover_image field for this section.
				ImageView cover_image = (ImageView) view.findViewById(R.id.cover_image);
				cover_cared = (ImageView) view.findViewById(R.id.cover_cared);
				TextView cover_name = (TextView) view
						.findViewById(R.id.cover_name);
				TextView cover_info = (TextView) view
						.findViewById(R.id.cover_info);
				cover_name.setText(cb.name);
				cover_info.setText(cb.description);
				addCared.addView(view);
				cover_cared.setBackgroundResource(R.drawable.cared_add);
				cover_cared.setTag(cb.name);
				cover_cared.setId(1);
				if (anchor != null && anchor.size() > 0) {
					cover_cared.setId(1);
					cover_cared.setBackgroundResource(R.drawable.cared_add);
					for (int j = 0; j < anchor.size(); j++) {
						String anchorName = anchor.get(j);
						if (anchorName!=null&&anchorName.equals(cb.name)) {
							cover_cared.setId(2);
							cover_cared
									.setBackgroundResource(R.drawable.cared_delete);
						}
					}
				}
				cover_cared.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == 2) {
							v.setBackgroundResource(R.drawable.cared_add);
							v.setId(1);
							DataSourceCacheDao.deleteAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag());
						} else {
							v.setBackgroundResource(R.drawable.cared_delete);
							v.setId(2);
							DataSourceCacheDao.addAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag(), 1);
						}
					}
				});
				
				
				imageLoader.displayImage(cb.thumb, cover_image);
			}
		}

		// Third section, built like the second, with the thumbnail requested before the toggle is
		// set up.
		if (saishi != null && saishi.size() > 0) {
			title = LayoutInflater.from(activity).inflate(
					R.layout.add_titile_item_fragment, null);
			TextView title_name = (TextView) title
					.findViewById(R.id.title_name);
			title_name.setText("赛事");
			addCared.addView(title);
			for (int i = 0; i < saishi.size(); i++) {
				cb = saishi.get(i);
				view = LayoutInflater.from(activity).inflate(
						R.layout.add_cared_item_fragment, null);
				ImageView cover_image = (ImageView) view.findViewById(R.id.cover_image);
				 cover_cared = (ImageView) view.findViewById(R.id.cover_cared);
				TextView cover_name = (TextView) view
						.findViewById(R.id.cover_name);
				TextView cover_info = (TextView) view
						.findViewById(R.id.cover_info);
				cover_name.setText(cb.name);
				cover_info.setText(cb.description);
				addCared.addView(view);
				imageLoader.displayImage(cb.thumb, cover_image);
				cover_cared.setBackgroundResource(R.drawable.cared_add);
				cover_cared.setTag(cb.name);
				cover_cared.setId(1);
				if (anchor != null && anchor.size() > 0) {
					cover_cared.setId(1);
					cover_cared.setBackgroundResource(R.drawable.cared_add);
					for (int j = 0; j < anchor.size(); j++) {
						String anchorName = anchor.get(j);
						if (anchorName!=null&&anchorName.equals(cb.name)) {
							cover_cared.setId(2);
							cover_cared
									.setBackgroundResource(R.drawable.cared_delete);
						}
					}
				}
				cover_cared.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (v.getId() == 2) {
							v.setBackgroundResource(R.drawable.cared_add);
							v.setId(1);
							DataSourceCacheDao.deleteAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag());
						} else {
							v.setBackgroundResource(R.drawable.cared_delete);
							v.setId(2);
							DataSourceCacheDao.addAnchor(
									DBHelper.getInstance(activity),
									(String) v.getTag(), 1);
						}
					}
				});
			}
		}
	}

	/**
	 * The default constructor binds the handler to the looper of the thread that creates the
	 * fragment, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 987:
				if (msg.what == 987) {
					// On failure the connection is resumed and the refresh row shown, while the
					// network view stays up.
					AsyncHttpRunner.resumeConnection();
					refresh.setVisibility(View.VISIBLE);
					netImage.setImageResource(R.drawable.net_slow);
				}
				break;
			case 100:
				initView();
				netview.setVisibility(View.GONE);
				break;
			case 200:
				// obj must be the MsgBean posted by setImage.
				MsgBean mb = (MsgBean) msg.obj;
				mb.cover_image.setImageBitmap(mb.bitmap);
			}

		};
	};

	/**
	 * Written by the fetch callback before it posts 100, then read by initView.
	 */
	private AddCaredBean mAddCaredBean;

	@Override
	public boolean onBackPressed() {
		// Removes this fragment in its own transaction and returns true, so the back press counts
		// as handled.
		this.getFragmentManager().beginTransaction().remove(this).commit();
		return true;
	}

	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	/**
	 * Pairs a bitmap with its target ImageView, so the handler knows which row to update.
	 */
	public class MsgBean {
		Bitmap bitmap;
		ImageView cover_image;
	}

	/**
	 * Starts a new thread for each call that downloads the bitmap, rounds it and posts code 200.
	 * The ImageView is touched only in the handler.
	 */
	public void setImage(final String url, final ImageView cover_image) {
		new Thread() {

			@Override
			public void run() {
				MsgBean mb=new MsgBean();
				Bitmap bitmap = ImageUtil.getbitmap(url);
				bitmap = ImageTools.toRoundCorner(bitmap);
				mb.bitmap=bitmap;
				mb.cover_image=cover_image;
				Message msg = new Message();
				msg.obj = mb;
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}.start();
	}
}
