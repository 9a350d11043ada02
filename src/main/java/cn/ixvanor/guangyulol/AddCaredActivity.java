/*
 * Shows a list of followable entries grouped into four titled sections, lets the user follow or
 * unfollow each one in the local database, and opens a detail fragment for an entry. onCreate
 * reads the followed names from the cache database, wires the title buttons and the retry image,
 * then calls initData, which fetches the list through DataSourceUtil. The callback posts message
 * 100 or 987 to the main-thread handler, which either builds the rows (initView, then addAnchor
 * per section) or shows the retry image. Thumbnails download on background threads and return to
 * the handler inside a MsgBean. Each row's follow toggle keeps its state in its view id (1 not
 * followed, 2 followed) and the entry name in its tag.
 */
package cn.ixvanor.guangyulol;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixvanor.guangyulol.bean.AddCaredBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.fragment.AnchorInfoFragment;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.ImageTools;
import cn.ixvanor.guangyulol.util.ImageUtil;
import cn.ixvanor.guangyulol.view.GifView;
import cn.ixvanor.guangyulol.xz.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AddCaredActivity extends FragmentActivity implements BaseFragment.BackHandledInterface, View.OnClickListener
{
	private LinearLayout addCared;
	private ImageLoader imageLoader;
	/**
	 * Application context, used for inflating rows and opening the database helper.
	 */
	private Context activity;
	/**
	 * Followed names, read once in onCreate and only used to mark rows as followed when they are
	 * built.
	 */
	private List<String> anchor;
	/**
	 * Fetched data; once set, initData builds views from it without another request.
	 */
	private AddCaredBean mAddCaredBean;
	private List<AddCaredBean.CaredBase> jieshuo,zhandui,saishi,hero;
	private ImageView cover_cared;
	private ImageView cover_image;
	private View title;
	/**
	 * Overwritten for every row, so the click listeners read the entry name from the view tag, not
	 * from this field.
	 */
	AddCaredBean.CaredBase cb = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = getApplicationContext();
		setContentView(R.layout.add_cared_fragment);
		// Loaded before initData so the initial follow state is known when rows are built.
		anchor = DataSourceCacheDao.getAnchor(DBHelper
				.getInstance(activity));
		imageLoader = ImageLoader.getInstance();
		addCared = (LinearLayout) findViewById(R.id.addCared);
		findViewById(R.id.sliding_title).setOnClickListener(this);
		netview=findViewById(R.id.boutique_net);
		netImage = (ImageView) netview.findViewById(R.id.netimage);
		netGif=(GifView) netview.findViewById(R.id.netGif);
		ImageView head = (ImageView) findViewById(R.id.head);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
		R.drawable.cared_head);
		Bitmap output = ImageTools.toRoundCorner(bitmap);
		head.setImageBitmap(output);
		
		findViewById(R.id.title_icon).setOnClickListener(this);
		ImageView title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		
		// Tapping the slow-network image swaps it for the loading animation and retries the fetch.
		netImage.setClickable(true);
		netImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				netImage.setVisibility(View.GONE);
				netGif.setVisibility(View.VISIBLE);
				initData();
			}
		});
		initData();
	}

	private void initData()
	{
		// Data already present: build the views directly instead of requesting again.
		if(mAddCaredBean != null)
		{
			initView();
		}else{
		DataSourceUtil.getAddCaredList(activity,
				"http://app.example/index.php?m=app&c=index&a=guanzhu", "", "", new DataSourceListener()
				{
					@Override
					public void onAddCaredBean(AddCaredBean addCaredBean)
					{
						// A null result (offline with nothing stored) shows the retry image.
						if (addCaredBean != null)
						{
							mAddCaredBean = addCaredBean;
							// The handler was created on the main thread, so message 100 makes
							// initView run there.
							handler.sendEmptyMessage(100);
						} else {
							handler.sendEmptyMessage(987);
						}
						super.onAddCaredBean(addCaredBean);
					}

					// Any failure is reported the same way as a null result, through message 987.
					public void onException(Exception e)
					{
						Message msg=new Message();
						msg.what=987;
						handler.sendMessage(msg);
						super.onException(e);
					};
				});
		}
	}
	
	/**
	 * If the bean is null the four fields keep their previous values, which start as null, and
	 * addAnchor skips null lists.
	 */
	private void initView()
	{
		if(mAddCaredBean != null)
		{
			jieshuo = mAddCaredBean.jieshuo;
			zhandui = mAddCaredBean.zhandui;
			saishi = mAddCaredBean.saishi;
			hero = mAddCaredBean.hero;
		}
		
		addAnchor(jieshuo, addCared, "解说");
		
		addAnchor(zhandui, addCared, "战队");
		
		addAnchor(saishi, addCared, "赛事");
		
		addAnchor(hero, addCared, "英雄");
	}
	
	/**
	 * Adds a section title followed by one row per entry; a null or empty list adds nothing, not
	 * even the title.
	 */
	public void addAnchor(List<AddCaredBean.CaredBase> list, LinearLayout addCared, String titleName){
		if (list != null && list.size()>0)
		{
			title = LayoutInflater.from(activity).inflate(R.layout.add_titile_item_fragment, null);
			TextView title_name=(TextView) title.findViewById(R.id.title_name);
			title_name.setText(titleName);
			addCared.addView(title);
		for (int i = 0; i < list.size(); i++)
		{
			cb = list.get(i);
			// Null entries and the entry named Constans.anchor_name get no row.
			if (cb != null && !cb.name.equals(Constans.anchor_name))
			{
				View view = LayoutInflater.from(activity).inflate(
						R.layout.add_cared_item_fragment, null);
				ImageView cover_image = (ImageView) view
						.findViewById(R.id.cover_image);
				cover_cared = (ImageView) view
						.findViewById(R.id.cover_cared);
				TextView cover_name = (TextView) view
						.findViewById(R.id.cover_name);
				cover_name.setText(cb.name);
				TextView cover_info = (TextView) view
						.findViewById(R.id.cover_info);
				cover_info.setText(cb.description);
				addCared.addView(view);
				setImage(cb.thumb, cover_image);
				cover_cared.setTag(cb.name);
				// Starts as not followed; becomes 2 and selected if the name appears in anchor,
				// e.g. anchor ["A","B"] marks only the row for "B".
				cover_cared.setId(1);
				view.setTag(cb.name);
				if (anchor != null && anchor.size() > 0)
				{
					for (int j = 0; j < anchor.size(); j++)
					{
						String anchorName = anchor.get(j);
						if (anchorName != null && anchorName.equals(cb.name))
						{
							cover_cared.setId(2);
							cover_cared.setSelected(true);
						}
					}
				}
				
				cover_cared.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						//关注
						if(v.getId() == 2)
						{
							v.setSelected(false);
							v.setId(1);
							DataSourceCacheDao.deleteAnchor(DBHelper
									.getInstance(activity), (String) (v.getTag()));
							
							Toast.makeText(getApplicationContext(), "已取消关注",
									Toast.LENGTH_SHORT).show();
							
							AnalyticsUtil.cancelCared(activity, (String) (v.getTag()));
						}else{
							v.setSelected(true);
							v.setId(2);
							DataSourceCacheDao.addAnchor(DBHelper
									.getInstance(activity), (String) (v.getTag()), 1);
							Toast.makeText(getApplicationContext(), "关注成功",
									Toast.LENGTH_SHORT).show();
							AnalyticsUtil.addCared(activity, (String) (v.getTag()));
						}
					}
				});
				
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
						// The detail fragment is added over add_cared_root and pushed on the back
						// stack, so Back removes it and returns to the list.
						beginTransaction.add(R.id.add_cared_root, new AnchorInfoFragment((String) (v.getTag())));
						beginTransaction.addToBackStack("AnchorInfoFragment");
						beginTransaction.commit();
					}
				});
			}
		}
		}
	}
	
	/**
	 * Downloads and rounds the bitmap off the main thread, then posts message 200 so the ImageView
	 * is set on the main thread.
	 */
	public void setImage(final String url, final ImageView cover_image)
	{
		new Thread()
		{
			public void run()
			{
				MsgBean mb = new MsgBean();
				Bitmap bitmap = ImageUtil.getbitmap(url);
				mb.bitmap = ImageTools.toRoundCorner(bitmap);
				mb.cover_image = cover_image;
				Message msg = new Message();
				msg.obj = mb;
				msg.what = 200;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	ImageView netImage;
	View netview;
	private GifView netGif;
	/**
	 * Message codes: 100 data ready, 200 and 201 a bitmap for an ImageView, 987 load failed.
	 */
	private Handler handler = new Handler()
	{
		MsgBean mb = null;
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 100:
				initView();
				// The rows are added before the network placeholder is hidden.
				netview.setVisibility(View.GONE);
				break;
			case 200:
				mb = (MsgBean)msg.obj;
				mb.cover_image.setImageBitmap(mb.bitmap);
				break;
			case 201:
				mb = (MsgBean)msg.obj;
				mb.cover_image.setImageBitmap(mb.bitmap);
				break;
			// Re-enables connections and shows the tappable slow-network image in place of the
			// loading animation.
			case 987:
				if(msg.what==987)
				{
					AsyncHttpRunner.resumeConnection();
					netImage.setVisibility(View.VISIBLE);
					netImage.setImageResource(R.drawable.net_slow);
					netGif.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	public class MsgBean{
		Bitmap bitmap;
		ImageView cover_image;
	}

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment)
	{
	}
	
	/**
	 * Same path as setImage, but with rectangular corners and message 201.
	 */
	public void setRectangleImage(final String url, final ImageView cover_image)
	{
		new Thread()
		{
			public void run()
			{
				MsgBean mb = new MsgBean();
				Bitmap bitmap = ImageUtil.getbitmap(url);
				mb.bitmap = ImageTools.toRectangleCorner(bitmap);
				mb.cover_image = cover_image;
				Message msg = new Message();
				msg.obj = mb;
				msg.what = 201;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public void onClick(View v)
	{
		// Only the three title views reach here; the retry image and the rows have their own
		// listeners.
		switch (v.getId())
		{
		case R.id.title_back:
			finish();
			break;
		case R.id.title_icon:
			Intent intent = new Intent();
			intent.setClass(AddCaredActivity.this, GameActivity.class);
			startActivity(intent);
			break;
		case R.id.sliding_title:
			FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
			// Opens the detail fragment for Constans.anchor_name, the entry that gets no row in
			// the list.
			beginTransaction.add(R.id.add_cared_root, new AnchorInfoFragment(Constans.anchor_name));
			beginTransaction.addToBackStack("AnchorInfoFragment");
			beginTransaction.commit();
			break;
		}
	}
}
