/*
 * Builds a pull-to-refresh feed screen topped by an endlessly auto-scrolling image pager with a
 * row of position dots and a caption. onCreateView wires the views, reads saved anchor names from
 * the database into a comma list, then fetches the main list and the special block. Each network
 * callback writes fields such as caredBean, outarray and viewList and posts a numbered message to
 * handler, which applies the view changes. outarray mixes FocusList items with SpeicalBean
 * placeholders at positions 5 and 16, and BoutiqueAdapter picks each row's layout from its
 * position alone. A single-thread scheduler started in onStart advances the static currentItem
 * every 4 seconds unless a touch or drag has cleared the static flag, and onStop and onDestroyView
 * shut it down.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixvanor.guangyulol.AddCaredActivity;
import cn.ixvanor.guangyulol.GameActivity;
import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.MustPlayInfoActivity;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.WebActivity;
import cn.ixvanor.guangyulol.WebBean;
import cn.ixvanor.guangyulol.bean.CaredBean;
import cn.ixvanor.guangyulol.bean.FocusList;
import cn.ixvanor.guangyulol.bean.ImageList;
import cn.ixvanor.guangyulol.bean.LolBean;
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.bean.SpeicalBean;
import cn.ixvanor.guangyulol.constant.Constans;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.db.DataSourceCacheDao;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.ImageTools;
import cn.ixvanor.guangyulol.util.ImageUtil;
import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.GifView;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that lists focus items for the saved anchors. The lint suppression covers the
 * ValidFragment check on this class, and instances are made through getInstance.
 */
@SuppressLint("ValidFragment")
public class CaredFragment extends BaseFragment implements XListView.IXListViewListener, View.OnClickListener {

    XListView listView;
    RelativeLayout refresh;
    ScrollTask scrollTask;
    /**
     * Registered in onCreateView for the download broadcast action and unregistered in
     * onDestroyView, so the two calls must stay paired.
     */
    MyReceiver mReceiver;
    /**
     * Holds its own shallow copy of outarray, so changes to outarray show up only after
     * setArrayList hands over a fresh copy.
     */
    BoutiqueAdapter listAdapter;
    MyImagePagerAdapter imagePagerAdapter;
    View netview;
    ImageView image_1;
    ImageView image_2;
    ImageView image_3;
    Activity activity;
    /**
     * Number of pager images, set from the latest image list. It is static, so every instance
     * shares it, and it is the modulus that maps an endless pager position to a dot.
     */
    static int POINT_SUM = 0;
    /**
     * Current pager position, starting at 300 so the endless pager can also be swiped backward. It
     * is static and shared with ScrollTask, which increments it on the scheduler thread. With 4
     * images, 300 maps to dot 0 and 301 to dot 1.
     */
    static int currentItem = 300;
    /**
     * Auto-scroll switch. It is cleared on touch down or when a drag starts and set again on touch
     * up; ScrollTask advances the pager only while it is true.
     */
    static boolean flag = true;
    ImageView netImage;
    LinearLayout infpoint;
    private TextView sliding_text;
    ViewPager imagePager;
    /**
     * Set by onClick to 0, 2 or 3 depending on the clicked view id.
     */
    int tag = 0;
    /**
     * Images for the pager; each endless position picks entry position % size.
     */
    ArrayList<ImageList> viewList;
    /**
     * Focus items from the latest load. onLoadMore appends pages to it and takes the id of its
     * last entry as the paging cursor.
     */
    ArrayList<FocusList> focuslists;
    /**
     * Rows for the list: FocusList items, with SpeicalBean entries at indexes 5 and 16 when the
     * list is long enough to reach them.
     */
    ArrayList<Object> outarray;
    /**
     * Latest response of the main list request. When it is already set, initBoutiqueData rebuilds
     * from it instead of fetching.
     */
    CaredBean caredBean;
    /**
     * Latest special-block response. Rows 5 and 16 draw from this field, not from the list entry
     * at their position.
     */
    SpeicalBean speicalBean;
    /**
     * Drives ScrollTask. It is created in onStart and shut down in onStop and onDestroyView.
     */
    ScheduledExecutorService scheduledExecutorService;

    /**
     * Creates a fresh fragment with no arguments; all data is loaded once its view is created.
     */
    public static CaredFragment getInstance() {
        CaredFragment f = new CaredFragment();
        return f;
    }

    /**
     * Stores a ready response and rebuilds the rows and pager from it. initView clears outarray,
     * which exists only after onCreateView, so this call must come after the view is built.
     */
    public void setNewStarSelectBean(CaredBean caredBean) {
        this.caredBean = caredBean;
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup container1 = (ViewGroup) inflater.inflate(R.layout.cared, null);
        listView = (XListView) container1.findViewById(R.id.inf_list);
        head=(ImageView) container1.findViewById(R.id.head);
        // Fills sb with the saved anchor names before initBoutiqueData below builds its request
        // from it.
        getAnchor();
        head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// activity is read when the click happens, by which time onCreateView has assigned
				// it below.
				Intent intent=new Intent(activity,AddCaredActivity.class);
				activity.startActivity(intent);
			}
		});
        activity = getActivity();
        ImageView addCared=(ImageView) container1.findViewById(R.id.addCared);
        addCared.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity,AddCaredActivity.class);
				activity.startActivity(intent);
			}
		});
        AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
        netview = container1.findViewById(R.id.boutique_net);
        netImage = (ImageView) netview.findViewById(R.id.netimage);
        refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
        netGif = (GifView) netview.findViewById(R.id.netGif);
        View headView = inflater.inflate(R.layout.cared_head, null);
        infpoint = (LinearLayout) headView.findViewById(R.id.infpoint);
        sliding_text = (TextView) headView.findViewById(R.id.silding_text);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        netImage.setClickable(true);
        // The receiver is given this fragment and is registered on the hosting activity, matching
        // the unregister call in onDestroyView.
        mReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixvanor.guangyulol.download.action");
        getActivity().registerReceiver(mReceiver, filter);

        // Tapping the error image retries the main list request, swapping the image for the
        // loading animation until a result or another error arrives.
        netImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                netImage.setVisibility(View.GONE);
                netGif.setVisibility(View.VISIBLE);
                initBoutiqueData();
            }
        });
        imagePager = (ViewPager) headView.findViewById(R.id.imagepager);
        // Keeps four pages on each side of the current one alive, so nearby images stay loaded
        // while the pager auto-scrolls.
        imagePager.setOffscreenPageLimit(4);
        // Returning false leaves the event to the pager, so swiping still works; the listener only
        // toggles the auto-scroll flag.
        imagePager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    flag = false;
                    break;
                case MotionEvent.ACTION_UP:
                    flag = true;
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Both user swipes and auto-scroll land here, which keeps currentItem and the dots
                // in step with the page shown.
                currentItem = position;
                refreshPoint();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag pauses auto-scroll until the next ACTION_UP.
                if (state == ViewPager.SCROLL_STATE_DRAGGING)
                    flag = false;
            }
        });
        imagePagerAdapter = new MyImagePagerAdapter();
        imagePager.setAdapter(imagePagerAdapter);
        // Swaps the pager's private scroller field, by reflection, for one with a fixed 500 ms
        // animation. If the field cannot be found or set, the exception is dropped and the default
        // scroller stays.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(imagePager.getContext(), new AccelerateInterpolator());
            field.set(imagePager, scroller);
            scroller.setmDuration(500);
        } catch (Exception e) {
        }
        // Resolves two names. Constans.anchor_name is shown as the title and falls back to the
        // default literal when nothing is saved. anchorName feeds the first request and is blanked
        // when the saved name equals that default.
        Constans.anchor_name = Util.getAnchor(activity);
        anchorName = Constans.anchor_name;
        if (Constans.anchor_name == null || "".equals(Constans.anchor_name)) {
            Constans.anchor_name = "LOL五杀";
        } else if ("LOL五杀".equals(Constans.anchor_name)) {
            anchorName = "";
        }
        ((TextView) container1.findViewById(R.id.home_name)).setText(Constans.anchor_name);
        // outarray must exist before initBoutiqueData and initSpecialData run, because their
        // callbacks fill it; the adapter starts from an empty copy.
        outarray = new ArrayList<Object>();
        listAdapter = new BoutiqueAdapter(getActivity(), outarray);
        // The header holding the pager, dots and caption is added ahead of the list rows.
        listView.addHeaderView(headView);
        listView.setAdapter(listAdapter);
        initBoutiqueData();
        initSpecialData();
        // Shows the bundled head image with rounded corners until initView's thread replaces it
        // with the downloaded one.
        Bitmap bp = BitmapFactory.decodeResource(getResources(), R.drawable.head);
        Bitmap output = ImageTools.toRoundCorner(bp);
        head.setImageBitmap(output);
        return container1;
    }

    public List<String> anchor=null;
    private StringBuilder sb;
	private String anchorName;
	/**
	 * Reads saved anchor names from the database into sb, each followed by a comma; for names a
	 * and b, sb becomes "a,b,". A null or empty result leaves sb empty. The list is reread on
	 * every refresh and load-more, so anchors added in the meantime are included.
	 */
	public void getAnchor() {
		anchor=DataSourceCacheDao.getAnchor(DBHelper.getInstance(getActivity()));
		sb=new StringBuilder();
		if (anchor != null && anchor.size() > 0) {
			for (int j = 0; j<anchor.size(); j++) {
				sb.append(anchor.get(j)+",");
			}
		}
		
	}

    /**
     * Reuses caredBean when it is present. Otherwise it requests the list with a name parameter
     * built from anchorName, a comma, then sb; with anchorName blank and saved names a and b, the
     * name is ",a,b,". Errors post 987, which shows the slow-network image.
     */
    private void initBoutiqueData() {
        if (caredBean != null) {
            initView();
            return;
        }
        DataSourceUtil.getCaredList(activity, "http://api.example/index.php?m=app&c=index&name=" + anchorName+","+sb.toString(), "", "", new DataSourceListener() {
            @Override
            public void onCaredBean(CaredBean cared) {
                caredBean = cared;
                initView();
                super.onCaredBean(cared);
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
     * When the special block is already loaded, this places it at rows 5 and 16 if the list is
     * longer than 15, then posts 103 to redraw. Otherwise it fetches the block; the callback
     * stores it and, if rows already exist, does the same. The order against the main list does
     * not matter, because rows 5 and 16 read speicalBean when they are drawn.
     */
    private void initSpecialData() {

        if (speicalBean != null) {
            // More than 15 entries is what makes index 16 valid for set.
            if (outarray.size() > 0 && outarray.size() > 15) {
                outarray.set(5, speicalBean);
                outarray.set(16, speicalBean);
            }
            handler.sendEmptyMessage(103);
            return;
        }

        DataSourceUtil.getSpecialList(activity, "", "", new DataSourceListener() {

            @Override
            public void onSpeicalBean(SpeicalBean speicalbean) {

                if (speicalbean != null) {
                    speicalBean = speicalbean;
                    if (outarray.size() > 0) {
                        if (outarray.size() > 15) {
                            outarray.set(5, speicalbean);
                            outarray.set(16, speicalbean);
                        }
                        // Posted even for lists of 5 to 15 rows, so a row already present at index
                        // 5 is redrawn with the new block.
                        handler.sendEmptyMessage(103);
                    }
                }

                super.onSpeicalBean(speicalbean);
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
     * Rebuilds one dot per pager image and sets the caption. The loop leaves the last image's
     * title, which the current dot's title then replaces when POINT_SUM is not zero. With 3 images
     * and currentItem 300, dot 0 is selected.
     */
    protected void initPoint() {
        if (infpoint != null) {
            infpoint.removeAllViews();
            infpoint.setWeightSum(viewList.size());
            // -2 is WRAP_CONTENT for both width and height.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.rightMargin = 20;
            for (int i = 0; i < viewList.size(); i++) {
                ImageView view = new ImageView(activity);
                view.setId(i);
                view.setBackgroundResource(R.drawable.home_selector);
                infpoint.addView(view, params);
                sliding_text.setText(viewList.get(i).getTitle());
            }
            if (POINT_SUM != 0) {
                infpoint.getChildAt(currentItem % POINT_SUM).setSelected(true);
                sliding_text.setText(viewList.get(currentItem % POINT_SUM).getTitle());
            }
        }
    }

    /**
     * Selects only the dot at currentItem % POINT_SUM and shows its title. With POINT_SUM at 0 the
     * loop body never runs, so the modulus is never taken by zero.
     */
    private void refreshPoint() {
        if (infpoint != null) {
            for (int i = 0; i < POINT_SUM; i++) {
                if (infpoint.getChildAt(i) != null) {
                    if (i != currentItem % POINT_SUM) {
                        infpoint.getChildAt(i).setSelected(false);
                    } else {
                        infpoint.getChildAt(i).setSelected(true);
                        sliding_text.setText(viewList.get(i).getTitle());
                    }
                }
            }
        }
    }

    /**
     * Turns caredBean into rows and pager images on the calling thread, then posts 101 for the
     * pager and 100 for the list, which the handler applies. A null caredBean posts 987 instead. A
     * separate thread downloads the anchor's head image, if there is one, and posts 200 to show
     * it.
     */
    protected void initView() {

        if (caredBean != null) {
            focuslists = (ArrayList<FocusList>) caredBean.getFocuslist();
            // An empty or missing focus list keeps the previous rows.
            if (focuslists != null && focuslists.size() > 0) {
                outarray.clear();
                for (int i = 0; i < focuslists.size(); i++) {
                    outarray.add(focuslists.get(i));
                }
                // Insert at 5 first, then 16. The second index is counted after the first insert
                // shifts the list. With 20 items, the result has 22 entries and special rows at 5
                // and 16; a shorter list gets only the rows it reaches.
                if (outarray.size() >= 5) {
                    outarray.add(5, new SpeicalBean());
                }
                if (outarray.size() >= 16) {
                    outarray.add(16, new SpeicalBean());
                }
            }
            viewList = (ArrayList<ImageList>) caredBean.getIamgeList();
            if (viewList != null && viewList.size() > 0) {
                Message message = new Message();
                message.what = 101;
                handler.sendMessage(message);
                // Set after 101 is posted; initPoint reads it when that message is handled.
                POINT_SUM = viewList.size();
            }
            if (outarray != null && outarray.size() > 0) {
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            }
            // The download runs off the handler's thread; output is the hand-off field that the
            // handler reads when 200 arrives.
            new Thread() {
                public void run() {
                    if (caredBean.getZhubo() != null && caredBean.getZhubo().getHead() != null) {
                        Bitmap bitmap = ImageUtil.getbitmap(caredBean.getZhubo().getHead());
                        output = ImageTools.toRoundCorner(bitmap);
                        handler.sendEmptyMessage(200);
                    }
                };
            }.start();
        } else {
            Message msg = new Message();
            msg.what = 987;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment. View updates from network callbacks and from ScrollTask go through
     * it, chosen by msg.what.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // 100: hands a fresh copy of outarray to the list and hides the network placeholder.
            if (msg.what == 100) {
                if (netview != null && listAdapter != null) {
                    listAdapter.setArrayList(outarray);
                    netview.setVisibility(View.GONE);
                }
            } else if (msg.what == 101) {
                if (imagePagerAdapter != null) {
                    imagePagerAdapter.notifyDataSetChanged();
                    if (imagePager != null) {
                        imagePager.setCurrentItem(currentItem);
                        netview.setVisibility(View.GONE);
                    }
                }
                netview.setVisibility(View.GONE);
                initPoint();

            } else if (msg.what == 102) {
                if (listAdapter != null) {
                    listAdapter.setArrayList(outarray);
                }
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else if (msg.what == 103) {
                if (listView != null && listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                    netview.setVisibility(View.GONE);
                }
            } else if (msg.what == 200) {
                head.setVisibility(View.VISIBLE);
                head.setImageBitmap(output);
            } else if (msg.what == 908) {
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }

            } else if (msg.what == 909) {
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    listView.stopRefresh();
                }

            } else if (msg.what == 999) {
                if (listView != null && listAdapter != null) {
                    listView.stopRefresh();
                    if (listAdapter != null)
                        listAdapter.setArrayList(outarray);
                }
            } else if (msg.what == 998) {
                if (imagePagerAdapter != null) {
                    imagePagerAdapter.notifyDataSetChanged();
                    if (imagePager != null) {
                        imagePager.setCurrentItem(currentItem);
                    }
                }
            } else if (msg.what == 987) {
                AsyncHttpRunner.resumeConnection();
                netImage.setVisibility(View.VISIBLE);
                netImage.setImageResource(R.drawable.net_slow);
                netGif.setVisibility(View.GONE);
            } else if (msg.what == 988) {
                AsyncHttpRunner.resumeConnection();
                listView.stopRefresh();
                listView.stopLoadMore();
            } else {
                if (imagePager != null && imagePager.getChildCount() > 0) {
                    imagePager.setCurrentItem(currentItem, true);
                    refreshPoint();
                }
            }
        };
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onStart starts auto-scroll with this task.
        scrollTask = new ScrollTask();

    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver registered in onCreateView.
        getActivity().unregisterReceiver(mReceiver);
        // Cleared after shutdown; onStart creates it again.
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts auto-scroll, again after onStop. The first tick is after 1 s, then one every 4 s.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(scrollTask, 1, 4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStop() {
        // Stops further ticks; onStart then sees isShutdown and builds a new scheduler.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * Rereads the saved anchors and fetches the first page again. Unlike initBoutiqueData, the
     * name starts with Constans.anchor_name, which holds the default literal when no name is
     * saved. The rows are rebuilt with the same insertions at 5 and 16 as in initView. The pager
     * update is posted at once as 998, the list update 1.5 s later as 999, and errors post 988.
     */
    @Override
    public void onRefresh() {
    	getAnchor();
        DataSourceUtil.getCaredList(activity, "http://api.example/index.php?m=app&c=index&name=" + Constans.anchor_name + ","+sb.toString(), "", "", new DataSourceListener() {

            @Override
            public void onCaredBean(CaredBean cared) {

                if (cared != null) {
                    LogUtil.e("cared != null");
                    caredBean = cared;
                    focuslists = (ArrayList<FocusList>) cared.getFocuslist();
                    LogUtil.e("focuslists size==" + (focuslists != null ? focuslists.size() : 0));
                    if (focuslists != null && focuslists.size() > 0) {
                        outarray.clear();
                        for (int i = 0; i < focuslists.size(); i++) {
                            outarray.add(focuslists.get(i));
                        }
                        if (outarray.size() >= 5) {
                            outarray.add(5, new SpeicalBean());
                        }
                        if (outarray.size() >= 16) {
                            outarray.add(16, new SpeicalBean());
                        }
                    }
                    viewList = (ArrayList<ImageList>) caredBean.getIamgeList();
                    // Unlike initView, an empty image list still posts 998 and sets POINT_SUM to
                    // 0, after which refreshPoint leaves the dots unchanged.
                    if (viewList != null) {
                        Message message = new Message();
                        message.what = 998;
                        handler.sendMessage(message);
                        POINT_SUM = viewList.size();
                    }
                    if (outarray != null) {
                        Message message = new Message();
                        message.what = 999;
                        handler.sendMessageDelayed(message, 1500);
                    }

                }
                super.onCaredBean(cared);
            }

            @Override
            public void onException(Exception e) {
                Message msg = new Message();
                msg.what = 988;
                handler.sendMessage(msg);
                super.onException(e);
            }

        });
    }

    /**
     * Fetches the page after the last known item: the cursor is the id of the last entry in
     * focuslists, or 0 when there is none, and it is sent with "up". New items are appended to
     * both focuslists and outarray. A non-empty page posts 102 after 1.5 s, an empty page or null
     * response posts 908, and errors post 988.
     */
    @Override
    public void onLoadMore() {
    	getAnchor();
        int id = 0;
        if (focuslists != null && focuslists.size() > 0) {
            id = focuslists.size() - 1;
            id = focuslists.get(id).getId();
        }
        DataSourceUtil.getCaredList(activity, "http://api.example/index.php?m=app&c=index&name=" + Constans.anchor_name + ","+sb.toString(), "up", "" + id, new DataSourceListener() {

            @Override
            public void onCaredBean(CaredBean cared) {

                if (cared != null) {
                    ArrayList<FocusList> array = (ArrayList<FocusList>) cared.getFocuslist();
                    if (array != null) {
                        Message message = new Message();
                        if (array.size() > 0) {
                            for (int i = 0; i < array.size(); i++) {
                                if (focuslists != null) {
                                    focuslists.add(array.get(i));
                                }
                                outarray.add(array.get(i));
                            }
                            message.what = 102;
                        } else {
                            message.what = 908;
                        }
                        handler.sendMessageDelayed(message, 1500);
                    }
                } else {
                    Message message = new Message();
                    message.what = 908;
                    handler.sendMessageDelayed(message, 1500);
                }
                super.onCaredBean(cared);
            }

            @Override
            public void onException(Exception e) {
                Message msg = new Message();
                msg.what = 988;
                handler.sendMessage(msg);
                super.onException(e);
            }
        });
    }

    /**
     * Maps three view ids to tag values 0, 2 and 3; any other id leaves tag as it was.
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
        Intent intent = new Intent();
    }

    /**
     * Shows outarray's rows in three layouts chosen by position: the game strip at 5, the topic
     * strip at 16 and a focus item everywhere else. It works on a shallow copy, so the fragment's
     * list can change without the adapter seeing it until setArrayList is called.
     */
    class BoutiqueAdapter extends BaseAdapter implements View.OnClickListener {

        ArrayList<Object> arrayList;
        Activity activity;

        public ArrayList<Object> getArrayList() {
            return arrayList;
        }

        /**
         * Copies before notifying, so later edits to the caller's list don't change what is shown.
         */
        public void setArrayList(ArrayList<Object> array) {
            arrayList = (ArrayList<Object>) array.clone();
            notifyDataSetChanged();
        }

        public BoutiqueAdapter(Activity activity, ArrayList<Object> array) {
            arrayList = (ArrayList<Object>) array.clone();
            this.activity = activity;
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
            // Every row reports id 0, so ids can't tell rows apart.
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on position alone, matching the SpeicalBean slots made by initView
            // and onRefresh. With 20 focus items, rows 5 and 16 are special and the other 20 rows
            // are type 0.
            return position == 5 ? 1 : (position == 16 ? 2 : 0);
        }

        @Override
        public int getViewTypeCount() {
            // Three types let the list recycle each layout only into rows of the same type, so the
            // holder cast below matches the tag.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (activity != null) {
                ViewHolder holder = null;
                SpecialHolder sholder = null;
                int type = getItemViewType(position);
                // A new row inflates the layout for its type and caches its child views in a
                // holder stored as the view's tag; a recycled view reuses that holder.
                if (convertView == null) {
                    if (type == 1) {
                        sholder = new SpecialHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.special_item, null);
                        sholder.head = (RelativeLayout) convertView.findViewById(R.id.head);
                        sholder.scrollView = (LinearLayout) convertView.findViewById(R.id.scroll);
                        sholder.image = (ImageView) convertView.findViewById(R.id.arrow);
                        sholder.total = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(sholder);
                    } else if (type == 2) {
                        sholder = new SpecialHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.special_item2, null);
                        sholder.head = (RelativeLayout) convertView.findViewById(R.id.head);
                        sholder.scrollView = (LinearLayout) convertView.findViewById(R.id.scroll);
                        sholder.image = (ImageView) convertView.findViewById(R.id.arrow);
                        sholder.total = (TextView) convertView.findViewById(R.id.title);
                        convertView.setTag(sholder);
                    } else if (type == 0) {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.lol_list_item, null);
                        holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                        holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
                        holder.cover_name = (TextView) convertView.findViewById(R.id.cover_name);
                        holder.cover_time = (TextView) convertView.findViewById(R.id.cover_time);
                        holder.cover_date = (TextView) convertView.findViewById(R.id.cover_date);
                        holder.play_video = (ImageView) convertView.findViewById(R.id.play_video);
                        convertView.setTag(holder);
                    }
                } else {

                    if (type == 1) {
                        sholder = (SpecialHolder) convertView.getTag();
                    } else if (type == 2) {
                        sholder = (SpecialHolder) convertView.getTag();
                    } else if (type == 0) {
                        holder = (ViewHolder) convertView.getTag();
                    }
                }

                // Strip tiles get 17 px side margins and full height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(17, 0, 17, 0);
                // Rows 5 and 16 draw from the speicalBean field; their list entry only has to be
                // non-null to pass this check.
                if (arrayList != null && arrayList.size() > 0 && arrayList.get(position) != null) {
                    if (type == 1) {
                        // Rebuilds the game strip on each call: old tiles are removed, then one
                        // tile per game is added. The header opens GameActivity.
                        SpeicalBean temp = speicalBean;
                        sholder.scrollView.removeAllViews();
                        sholder.total.setText("推荐你撸");
                        sholder.head.setBackgroundResource(R.drawable.list_bg_color);
                        sholder.head.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(getActivity(), GameActivity.class);
                                startActivity(intent);
                            }
                        });
                        if (temp != null) {
                            ArrayList<LolBean> array = (ArrayList<LolBean>) temp.getGame();
                            for (int i = 0; i < array.size(); i++) {
                                LolBean lolBean = array.get(i);
                                View view = getActivity().getLayoutInflater().inflate(R.layout.item_pager_speical_1, null, false);
                                // The game id is kept as the tile's tag and read back on click, so
                                // each tile's listener needs no other state.
                                view.setTag(lolBean.getId());
                                view.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        int id = (Integer) v.getTag();
                                        Intent intent = new Intent();
                                        intent.putExtra("gameid", id);
                                        intent.setClass(getActivity(), GameInfoActivity.class);
                                        startActivity(intent);
                                    }
                                });
                                String substring;
                                // Titles longer than five characters are cut to the first five; a
                                // null title passes through unchanged.
                                if (lolBean.getTitle() != null && lolBean.getTitle().length() > 5) {
                                    substring = lolBean.getTitle().substring(0, 5);
                                } else {
                                    substring = lolBean.getTitle();
                                }
                                ((TextView) view.findViewById(R.id.name)).setText(substring);
                                imageLoader.displayImage(array.get(i).getImage(), (ImageView) view.findViewById(R.id.image));
                                sholder.scrollView.addView(view, params);
                            }
                            // Returns early once the strip is filled. While speicalBean is still
                            // null, the row falls through with an emptied strip and is redrawn
                            // when 103 arrives.
                            return convertView;
                        }
                    } else if (type == 2) {
                        // Builds the topic strip the same way. A topic of type 2 opens WebActivity
                        // with its url, and any other type opens MustPlayInfoActivity with its id;
                        // the header opens GameActivity with tag 2.
                        SpeicalBean tempBean = speicalBean;
                        if (tempBean != null) {
                            ArrayList<SpeicalBean.Topic> array = (ArrayList<SpeicalBean.Topic>) tempBean.getTopic();
                            sholder.scrollView.removeAllViews();
                            for (int i = 0; i < array.size(); i++) {
                                SpeicalBean.Topic topic = array.get(i);
                                View view = getActivity().getLayoutInflater().inflate(R.layout.item_pager_speical_2, null, false);
                                view.setTag(topic);
                                view.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        SpeicalBean.Topic top = (SpeicalBean.Topic) v.getTag();
                                        if (top.getType() == 2) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, WebActivity.class);
                                            Bundle bundle = new Bundle();
                                            WebBean webBean = new WebBean();
                                            webBean.url = top.getUrl();
                                            webBean.type = top.getType();
                                            webBean.title = "专题";
                                            bundle.putSerializable("WebBean", webBean);
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.putExtra("id", top.getId());
                                            intent.setClass(getActivity(), MustPlayInfoActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });
                                ((TextView) view.findViewById(R.id.name)).setText(topic.getTitle());
                                imageLoader.displayImage(topic.getImage(), (ImageView) view.findViewById(R.id.image));
                                sholder.scrollView.addView(view, params);
                            }
                            sholder.total.setText("精彩专题");
                            sholder.head.setBackgroundResource(R.drawable.list_bg_color);
                            sholder.head.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.putExtra("tag", 2);
                                    intent.setClass(getActivity(), GameActivity.class);
                                    startActivity(intent);
                                }
                            });
                            return convertView;
                        }
                    } else if (type == 0) {
                        // Type 0 rows are cast to FocusList, so only FocusList items may sit
                        // outside indexes 5 and 16.
                        FocusList temp = (FocusList) arrayList.get(position);
                        if (temp != null) {
                            holder.cover_name.setText(temp.getTitle().trim());
                            if (holder.root != null) {
                                // The item is stored on the root as its tag. The click reads the
                                // type from the tag and the url and type from temp, which is the
                                // same item. Type 0 opens GameInfoActivity with gameid, and any
                                // other type opens WebActivity.
                                holder.root.setTag(temp);
                                holder.root.setBackgroundResource(R.drawable.list_bg_color);
                                holder.root.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent();

                                        FocusList fl = (FocusList) v.getTag();
                                        if (fl.getType() == 0) {
                                            intent.putExtra("gameid", fl.getId());
                                            intent.setClass(activity, GameInfoActivity.class);
                                            activity.startActivity(intent);
                                        } else {
                                            intent.setClass(activity, WebActivity.class);
                                            Bundle bundle = new Bundle();
                                            WebBean webBean = new WebBean();
                                            webBean.url = temp.getUrl();
                                            webBean.type = temp.getType();
                                            webBean.title = "LOL五杀";
                                            bundle.putSerializable("WebBean", webBean);
                                            intent.putExtras(bundle);
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                            }
                            // time is read as a date, a pipe, then a clock time, as in
                            // YYYY-MM-DD|HH:MM. A date equal to Util.getDate()[0] shows the fixed
                            // today label, and any other date shows MM-DD from its second and
                            // third parts. Both branches read splits[1], so the pipe must be
                            // present.
                            String time = temp.getTime();
                            String[] splits = time.split("\\|", 2);
                            String[] times = Util.getDate();
                            if (times.length > 0 && splits.length > 0) {
                                if (splits[0].equals(times[0])) {
                                    holder.cover_date.setText("今天");
                                    holder.cover_time.setText(splits[1]);
                                } else {
                                    String[] split = splits[0].split("-", 3);
                                    holder.cover_date.setText(split[1] + "-" + split[2]);
                                    holder.cover_time.setText(splits[1]);
                                }
                            }
                            // Type 1 items show the play overlay and all other types hide it,
                            // which also resets recycled rows.
                            if (temp.getType() == 1) {
                                holder.play_video.setVisibility(View.VISIBLE);
                            } else {
                                holder.play_video.setVisibility(View.GONE);
                            }

                            // A null or empty image url hides the cover instead of leaving a
                            // recycled image in place.
                            if (temp.getImage() != null && !"".equals(temp.getImage())) {
                                imageLoader.displayImage(temp.getImage().toString().trim(), holder.cover_image);
                                holder.cover_image.setVisibility(View.VISIBLE);
                            } else {
                                holder.cover_image.setVisibility(View.GONE);
                            }
                        }
                    }
                }

            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Cached child views of a focus row, kept as the row's tag so recycling skips findViewById.
     */
    public class ViewHolder {
        RelativeLayout root;
        ImageView cover_image;
        TextView cover_name;
        TextView cover_time;
        TextView cover_date;
        ImageView play_video;
    }

    /**
     * Cached child views of a strip row: head is the clickable header and scrollView holds the
     * tiles.
     */
    class SpecialHolder {
        RelativeLayout head;
        LinearLayout scrollView;
        ImageView image;
        TextView total;
    }

    private GifView netGif;

    private ImageView head;
	private Bitmap output;
    /**
     * Opens GameInfoActivity for a Recommand tag of type 1, with the url parsed as the integer
     * gameid. Views without a tag are ignored.
     */
    private View.OnClickListener MyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Recommand temp;
                temp = (Recommand) v.getTag();
                Intent intent = new Intent();
                if (temp.getType() == 1)
                {
                    intent.setClass(getActivity(), GameInfoActivity.class);
                    intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
                } else
                {
                    temp.getType();
                }
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Endless pager: the count is Integer.MAX_VALUE and each position maps to image position %
     * size, so starting at 300 leaves room to swipe both ways. With 3 images, positions 300, 301
     * and 302 show images 0, 1 and 2.
     */
    class MyImagePagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;

        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Pages are matched by identity with the view returned from instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View imageLayout = getActivity().getLayoutInflater().inflate(R.layout.cared_item_pager, container, false);

            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            // The page is added to the container only when an image exists for its position; with
            // no images yet, an empty layout is returned unattached.
            if (viewList != null && viewList.size() > 0) {
                if (viewList.get(position % viewList.size()) != null) {
                    try {
                        // An OutOfMemoryError while starting the load is printed, and the page
                        // stays without an image.
                        imageLoader.displayImage(viewList.get(position % viewList.size()).getImage(), imageView, options2);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    imageView.setTag(viewList.get(position % viewList.size()));
                    imageView.setClickable(true);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ImageList slbBean = (ImageList) v.getTag();
                            if (slbBean != null) {
                                // Opens the image's url through setbundle with type 2.
                                setbundle(slbBean.getUrl(), 2, "");
                            }

                        }
                    });
                    container.addView(imageLayout, 0);
                }
            }

            return imageLayout;
        }
    }

    /**
     * Runs on the scheduler thread, first after 1 s and then every 4 s. It only bumps currentItem
     * and posts an empty message, leaving the pager move to the handler's thread.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            // Locks on imagePager, which onCreateView assigns before onStart schedules this task.
            synchronized (imagePager) {
                if (flag) {
                    currentItem++;
                    handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
                }
            }
        }

    }

    /**
     * Scroller that ignores the caller's duration and always animates for mDuration milliseconds;
     * onCreateView sets that to 500.
     */
    class FixedSpeedScroller extends Scroller {

        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Takes effect on the next startScroll; a scroll already running keeps its duration.
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void fixlist(String url, int state, String speed) {
    }

    /**
     * Returns false for every press.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

}
