/*
 * Shows a scrollable list of video entries for the category passed in as name. onCreateView builds
 * the views and calls initData, which reuses a cached caredBean or requests one from
 * DataSourceUtil. The result flows into initView, which takes the focus list and posts code 100 to
 * the handler; failures post 987. The handler fills or refreshes the adapter, hides the network
 * placeholder, or shows the slow-network image and refresh button. MyAdapter binds each FocusList
 * to a recycled row, and a row tap sends its url and type to setbundle.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.bean.CaredBean;
import cn.ixvanor.guangyulol.bean.FocusList;
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.bean.SpeicalBean;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

@SuppressLint("ValidFragment")
public class AnchorVideoFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {
	
	SpeicalBean speicalBean;
	ArrayList<FocusList> focuslists;
	RelativeLayout refresh;
	View netview;
	ImageView netImage;
	ListView listView;
	MyAdapter listAdapter;
	LinearLayout infpoint;
	ImageView image_1, image_2, image_3;
    static int POINT_SUM = 0;
	int tag = 0;
	ScheduledExecutorService scheduledExecutorService;
	static int currentItem = 300;
	static boolean flag = true;
	private String name;
	private Bitmap output;
	CaredBean caredBean;
	
	public AnchorVideoFragment(String name){
		this.name = name;
	}
	
	public static AnchorVideoFragment getInstance(String name) {
		AnchorVideoFragment f = new AnchorVideoFragment(name);
		return f;
	}
	/**
	 * The handler runs on the looper of the thread that created the fragment, so every list or
	 * placeholder change is funnelled through it. Code 100 builds a new adapter, 102 swaps the
	 * adapter's list without notifying, 103 only notifies, and 987 resumes AsyncHttpRunner and
	 * shows the retry controls.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				listAdapter = new MyAdapter(focuslists);
				listView.setAdapter(listAdapter);
				netview.setVisibility(View.GONE);
			} else if (msg.what == 102) {
				if (listAdapter != null) {
					listAdapter.setArrayList(focuslists);
				}
			} else if (msg.what == 103) {
				if (listView != null && listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			}else if(msg.what==987){
				AsyncHttpRunner.resumeConnection();
				refresh.setVisibility(View.VISIBLE);
				netImage.setImageResource(R.drawable.net_slow);
			}
		};
	};
	/**
	 * For type 1 it opens GameInfoActivity with the url parsed as the game id, so a non-numeric
	 * url throws NumberFormatException; any other type starts an intent with no target set.
	 */
	private View.OnClickListener MyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Recommand temp = (Recommand) v.getTag();
				Intent intent = new Intent();
				if (temp.getType() == 1) {
					intent.setClass(getActivity(), GameInfoActivity.class);
					intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
				}
				getActivity().startActivity(intent);
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.anchor_video, null);
		listView = (ListView) view.findViewById(R.id.anchor_list);
		if (listView == null) {
			LogUtil.e("bai", "listView=null");
		}
		listView.getBackground();
		TextView tv = (TextView) view.findViewById(R.id.title_name);
		tv.setText(name);
		netview = view.findViewById(R.id.boutique_net);
		netImage= (ImageView) netview.findViewById(R.id.netimage);
		refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
		refresh.setClickable(true);
		// A retry hides the button and shows the loading image before calling initData again;
		// caredBean is still null after a failure, so this always issues a new request.
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh.setVisibility(View.GONE);
				netImage.setImageResource(R.drawable.loding);
				initData();
			}
		});
		// Runs each time the view is created; once caredBean is cached, a recreated view is filled
		// without a new request.
		initData();
		return view;
	}
	private void initData() {
		if(caredBean!=null){
			initView();
		}else{
			// The fragment's name is appended as the last query value, so each category fetches
			// its own list.
			DataSourceUtil.getCaredList(activity,"http://videos.example/index.php?m=app&c=index&name="+name,"","", new DataSourceListener() {
				@Override
				public void onCaredBean(CaredBean cared) {
					// A null result leaves caredBean unset, so the next initData call requests
					// again.
					if(cared!=null){
					    caredBean = cared;
					    initView();
					}
					super.onCaredBean(cared);
				}
				@Override
				public void onException(Exception e) {
					// The failure is routed through the handler so the placeholder views change on
					// the handler's thread.
					Message msg = new Message();
					msg.what = 987;
					handler.sendMessage(msg);
					super.onException(e);
				}
			});
		}
	}
	/**
	 * Reads the focus list and hands the view work to the handler. A null list posts nothing, so
	 * the placeholder stays visible. The cast throws ClassCastException if getFocuslist returns
	 * another List type.
	 */
	protected void initView() {
		if(caredBean!=null){
			focuslists =(ArrayList<FocusList>) caredBean.getFocuslist();
			if(focuslists!=null){
				handler.sendEmptyMessage(100);
			}
		}else{
			Message msg = new Message();
			msg.what = 987;
			handler.sendMessage(msg);			
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Records which tab image was tapped as tag 0, 2 or 3; other ids leave tag unchanged.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_newgame:
			tag = 0;
			break;
		case R.id.image_ranking:
			tag = 2;
			break;
		case R.id.image_classify:
			tag = 3;
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		// Removes this fragment in its own transaction and returns true.
		getFragmentManager().beginTransaction().remove(this).commit();
		return true;
	}

	class SpecialHolder {
		TextView total;
		RelativeLayout head;
		LinearLayout scrollView;
		ImageView image;
	}

	 public class ViewHolder {
	        
	    	public ImageView play_video ;
	        ImageView cover_image;
	        TextView cover_name;
	        TextView cover_time;
	        TextView cover_date;
	        RelativeLayout root;
	    }
	 
	    /**
	     * Holds a reference to the caller's list rather than a copy, so changes to focuslists show
	     * up after a notify. getCount and getItem dereference arrayList, so it must be non-null
	     * before the ListView asks for rows.
	     */
	    class MyAdapter extends BaseAdapter implements View.OnClickListener{

	    	public ArrayList<FocusList> arrayList;
	        
	        public MyAdapter(ArrayList<FocusList> arrayList){
	        	this.arrayList = arrayList;
	        }
	        
	        public void setArrayList(ArrayList<FocusList> fl){
	        	arrayList = fl;
	        }
	        
	        @Override
	        public int getCount() {
	        	return arrayList.size();
	            }
	        @Override
	        public Object getItem(int position) {
	        	return arrayList.get(position);
	            }
	        @Override
	        public long getItemId(int position) {
	        	// Every row reports id 0, so item ids cannot tell rows apart.
	        	return 0;
	            }
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder holder;
	            // A row view is inflated once and its child views are cached in a ViewHolder tag;
	            // recycled rows reuse that holder.
	            if (convertView == null) {
	                holder = new ViewHolder();
	                convertView = LayoutInflater.from(activity).inflate(R.layout.lol_list_item, null);
	                holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
	                holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
	                holder.play_video =(ImageView) convertView.findViewById(R.id.play_video);
	                holder.cover_name = (TextView) convertView.findViewById(R.id.cover_name);
	                holder.cover_time = (TextView) convertView.findViewById(R.id.cover_time);
	                holder.cover_date =(TextView) convertView.findViewById(R.id.cover_date);
	                convertView.setTag(holder);
	            } else {
	                holder = (ViewHolder) convertView.getTag();
	            }
	            if (arrayList != null && arrayList.size() > 0) {
	            final FocusList temp = arrayList.get(position);
		            if(temp!=null){
		            	// For type 1 the play icon is shown only when the entry has a non-empty
		            	// image.
		            	if(temp.getType()==1){
		            		if(temp.getImage()==null||"".equals(temp.getImage())){
		            			holder.play_video.setVisibility(View.GONE);
		            		}else{
		            		  holder.play_video.setVisibility(View.VISIBLE);
		            		}
		            	}
		            
		            // A null title throws here, since it is trimmed without a check.
		            holder.cover_name.setText(temp.getTitle().trim());
		            if(holder.root!=null){
		                holder.root.setTag(temp);
		                holder.root.setBackgroundResource(R.drawable.list_bg_color);
		                // A fresh listener is set on each bind so it captures this position's
		                // entry, not the one the recycled row last showed.
		                holder.root.setOnClickListener(new View.OnClickListener() {
		                	@Override
							public void onClick(View v) {
								setbundle(temp.getUrl(), temp.getType(), "视频");
							}
							
						});	
		            }
		            // The time text must be date|clock; it is split at the first bar only. If the
		            // date part equals the first element of Util.getDate(), the row shows the
		            // today label; otherwise the date is split on '-' and parts two and three are
		            // shown, so y-m-d becomes m-d. A time with no bar, or a date with fewer than
		            // two dashes, throws ArrayIndexOutOfBoundsException.
		            String[] splits=temp.getTime().split("\\|", 2);
			    	String[] times=Util.getDate();	    		
			    	if(times.length>0&&splits.length>0){
			    		if(splits[0].equals(times[0])){
			    			holder.cover_date.setText("今天");
			    			holder.cover_time.setText(splits[1]);
			    		}else{
			    			String[] split=splits[0].split("-",3);
			    			holder.cover_date.setText(split[1]+"-"+split[2]);
			    			holder.cover_time.setText(splits[1]);
			    		}
			    	}             
		            // The cover is shown and loaded only when the trimmed image string is
		            // non-empty; otherwise the view is removed from the row layout.
		            if (temp.getImage() != null && !"".equals(temp.getImage().toString().trim())) {
		                holder.cover_image.setVisibility(View.VISIBLE);
		                imageLoader.displayImage(temp.getImage().toString().trim(), holder.cover_image);
		            } else {
		                holder.cover_image.setVisibility(View.GONE);
		            }
		            }
	            }
	            return convertView;
	        }
	        @Override
	        public void onClick(View v) {}
	 }

	@Override
	public void fixlist(String url, int state, String speed) {
		
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Reports the size of focuslists but returns null views and items, so it throws if focuslists
	 * is null.
	 */
	public class mAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return focuslists.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		
	}
}
