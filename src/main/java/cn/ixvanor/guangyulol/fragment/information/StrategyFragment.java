/*
 * Shows the strategy news feed as a pull-to-refresh list, plus a promotion row, in a single shared
 * fragment instance. initBoutiqueData fetches the feed through DataSourceUtil, or reuses a bean
 * set earlier through setInformationBean, and stores it in mInformationBean and outarray. Network
 * callbacks never touch the list view directly: they post numbered messages to handler, which
 * pushes outarray into the adapter and ends the refresh or load-more animation. onRefresh adds
 * newer items at the top of outarray and onLoadMore appends older ones, and the adapter only sees
 * these changes when message 100 or 102 hands it a fresh copy.
 */
package cn.ixvanor.guangyulol.fragment.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.MyReceiver;
import cn.ixvanor.guangyulol.bean.InformationBean;
import cn.ixvanor.guangyulol.bean.InformationBean.Information;
import cn.ixvanor.guangyulol.bean.InformationBean.Tuiguang;
import cn.ixvanor.guangyulol.bean.Recommand;
import cn.ixvanor.guangyulol.constant.DataSourceListener;
import cn.ixvanor.guangyulol.constant.DataSourceUtil;
import cn.ixvanor.guangyulol.db.DBHelper;
import cn.ixvanor.guangyulol.fragment.BaseFragment;
import cn.ixvanor.guangyulol.http.AsyncHttpRunner;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.GifView;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.view.XListView.IXListViewListener;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 资讯元素
 */
public class StrategyFragment extends BaseFragment implements IXListViewListener, OnClickListener {
    /**
     * Lazily created by getInstance and kept in a static field, so the same fragment object, with
     * its list data, is returned on every call.
     */
    private static StrategyFragment mStrategyFragment;
    // 界面元素
    // 滚动图层
    ImageView image_1, image_2, image_3;
    TextView tv_1, tv_2, tv_3;
    ArrayList<Information> outarray;
    InformationBean mInformationBean;
    XListView listView;
    BoutiqueAdapter listAdapter;
    RadioGroup rGroup;
    long oldtime = 0;
    long nowtime = 0;
    int tag = 0;
    static int POINT_SUM = 0;
    static boolean flag = true;
    static int currentItem = 300;
    ImageView netImage;
    ScheduledExecutorService scheduledExecutorService;
    MyReceiver mReceiver;
    View netview;
    boolean isfrist = true;
    private GifView netGif;
    private Tuiguang tuiguang;
    RelativeLayout refresh;
    /**
     * Created without a Looper argument, so messages run on the looper of the thread that builds
     * the fragment. 100 and 102 copy outarray into the adapter, 908 only stops the pull
     * animations, 909 also turns off load-more, and 987 and 988 handle failed requests.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 99)
                initLayout();
            else if (msg.what == 100) {
                // netview is null until onCreateView runs, so a bean delivered before the view
                // exists is stored but not displayed here; refreshView displays it later.
                if (null != netview) {
                    netview.setVisibility(View.GONE);
                    if (null != listAdapter)
                        listAdapter.setArrayList(outarray);
                }
            } else if (msg.what == 101) {

            } else if (msg.what == 102) {
                if (null != listAdapter)
                    listAdapter.setArrayList(outarray);
                if (null != listView) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else if (msg.what == 908) {
                if (null != listView) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
            } else if (msg.what == 909) {
                if (null != listView) {
                    listView.stopLoadMore();
                    listView.setPullLoadEnable(false);
                    listView.stopRefresh();
                }
            } else if (msg.what == 999) {
                if (null != listView && null != listAdapter) {
                    listAdapter.notifyDataSetChanged();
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
            }
        }
    };

    /**
     * Not synchronized, so it relies on being called from one thread.
     */
    public static StrategyFragment getInstance() {
        if (null == mStrategyFragment) {
            mStrategyFragment = new StrategyFragment();
            return mStrategyFragment;
        }
        return mStrategyFragment;
    }

    /**
     * The bean is stored before initView runs, so initView posts 100 and message 100 shows the
     * list once a view exists.
     */
    public void setInformationBean(InformationBean mInformationBean) {
        this.mInformationBean = mInformationBean;
        initView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, and the passed container parameter is reused
        // only as a local holder for the inflated root.
        container = (ViewGroup) inflater.inflate(getResources().
                getLayout(R.layout.image_information_fragment), null);
        listView = (XListView) container.findViewById(R.id.inf_list);
        AnalyticsUtil.analyticsFragment(activity, "BoutiqueFragment");
        netview = container.findViewById(R.id.boutique_net);
        netImage = (ImageView) netview.findViewById(R.id.netimage);
        netGif = (GifView) netview.findViewById(R.id.netGif);
        refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        netImage.setClickable(true);
        // Registered here and unregistered in onDestroyView, so each created view registers the
        // receiver once.
        mReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.ixvanor.guangyulol.download.action");
        getActivity().registerReceiver(mReceiver, filter);
        // Tapping the slow-network image hides it, shows the loading GIF and repeats the first
        // load.
        netImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                netImage.setVisibility(View.GONE);
                netGif.setVisibility(View.VISIBLE);
                initBoutiqueData();
            }
        });
        // The adapter gets a copy of this list, so later changes to outarray stay hidden until
        // setArrayList is called again.
        outarray = new ArrayList<InformationBean.Information>();
        listAdapter = new BoutiqueAdapter(getActivity(), outarray);
        listView.setAdapter(listAdapter);
        // refreshView shows a bean that is already stored right away, without going through the
        // handler; initBoutiqueData then runs as well and posts message 100 for the same data.
        refreshView();
        initBoutiqueData();
        return container;
    }

    /**
     * 初始化攻略数据
     */
    private void initBoutiqueData() {
        // A bean set earlier through setInformationBean is reused, and no request is made.
        if (null != mInformationBean) {
            initView();
        } else {
            // An empty direction and id ask for the first page of the strategy category; on
            // failure message 987 shows the retry image.
            DataSourceUtil.getInformationList(activity, "http://news.app.example/index.php?m=app&a=news&catid=11",
                    DBHelper.INFORMATION_TYPE_STRATEGY, "", "", new DataSourceListener() {

                @Override
                public void onInformationBean(InformationBean informationBean) {
                    mInformationBean = informationBean;
                    initView();
                    super.onInformationBean(informationBean);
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

    protected void initLayout() {
    }

    /**
     * Only replaces outarray and tuiguang and leaves display to message 100, which posts only when
     * the bean's data list is non-null; a null bean is treated like a failed request (987).
     */
    protected void initView() {
        if (null != mInformationBean) {
            outarray = (ArrayList<Information>) mInformationBean.data;
            tuiguang = mInformationBean.getTuiguang();
            if (null != outarray) {
                Message message = new Message();
                message.what = 100;
                handler.sendMessage(message);
            }
        } else {
            Message msg = new Message();
            msg.what = 987;
            handler.sendMessage(msg);
        }
    }

    /**
     * 攻略界面布局刷新
     */
    protected void refreshView() {
        // Same data as initView, but it updates netview and the adapter directly, so it must run
        // on the UI thread after onCreateView has set netview and listAdapter.
        if (null != mInformationBean) {
            outarray = (ArrayList<Information>) mInformationBean.getData();
            if (null != outarray) {
                netview.setVisibility(View.GONE);
                listAdapter.setArrayList(outarray);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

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
        // The executor is shut down both in onStop and in onDestroyView, and onDestroyView also
        // sets the field to null.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registerReceiver call in onCreateView, which happens each time a view is
        // created.
        getActivity().unregisterReceiver(mReceiver);
        scheduledExecutorService.shutdown();
        scheduledExecutorService = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        if (isfrist) {
            isfrist = false;
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    /**
     * Scroller whose scroll length is always mDuration milliseconds (1500 unless setmDuration
     * changes it); both startScroll overloads ignore any duration the caller passes in.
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
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }

    @Override
    public void onRefresh() {
        // With an empty list, no request is made and the pull ends. The "down" request uses the id
        // of the first item.
        if (null != outarray && outarray.size() > 0) {
            // The "down" direction plus the newest item's id requests items newer than the current
            // top of the list.
            DataSourceUtil.getInformationList(activity, "http://news.app.example/index.php?m=app&a=news&catid=11",
                    DBHelper.INFORMATION_TYPE_STRATEGY, "down", outarray.get(0).getId() + "",
                    new DataSourceListener() {

                        @Override
                        public void onInformationBean(InformationBean informationBean) {
                            ArrayList<Information> array = informationBean == null ? null
                                    : (ArrayList<Information>) informationBean.getData();
                            if (array != null && array.size() > 0) {
                                // 第4条保持原位，新数据插到列表顶部
                                InformationBean.Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
                                // Items are added at index 0 from last to first, so they end up at
                                // the top in the order received. Example: outarray [a,b,c,d,e]
                                // with new [x,y]: d is removed, giving [a,b,c,e]; adding y then x
                                // gives [x,y,a,b,c,e]; putting d back at 3 gives [x,y,a,d,b,c,e].
                                for (int i = 0; i < array.size(); i++) {
                                    outarray.add(0, array.get(array.size() - 1 - i));
                                }
                                if (temp != null) {
                                    outarray.add(3, temp);
                                }
                                Message message = new Message();
                                message.what = 102;
                                // The 1500 ms delay holds the refresh header on screen before
                                // message 102 copies the grown list into the adapter and stops the
                                // animation.
                                handler.sendMessageDelayed(message, 1500);
                            } else {
                                Message message = new Message();
                                message.what = 908;
                                handler.sendMessageDelayed(message, 1500);
                            }
                            super.onInformationBean(informationBean);
                        }

                        @Override
                        public void onException(Exception e) {
                            Message msg = new Message();
                            msg.what = 988;
                            handler.sendMessage(msg);
                            super.onException(e);
                        }
                    });
        } else {
            // Nothing to refresh from: the pull ends here.
            handler.sendEmptyMessage(908);
        }
    }

    @Override
    public void onLoadMore() {
        // With an empty list the request is sent with id 0 in the "up" direction; otherwise it
        // uses the id of the last item. Example: for three items it sends outarray.get(2).getId().
        int id = 0;
        if (null != outarray && outarray.size() > 0) {
            id = outarray.size() - 1;
            id = outarray.get(id).getId();
        }
        DataSourceUtil.getInformationList(activity, "http://news.app.example/index.php?m=app&a=news&catid=11",
                DBHelper.INFORMATION_TYPE_STRATEGY, "up",
                id + "", new DataSourceListener() {

                    @Override
                    public void onInformationBean(InformationBean informationBean) {
                        if (null != informationBean) {
                            ArrayList<Information> array = (ArrayList<Information>) informationBean.getData();
                            if (null != array) {
                                Message message = new Message();
                                if (array.size() > 0) {
                                    // Older items are appended in the order received. A null bean
                                    // or null data list posts no message, so the load-more footer
                                    // is not stopped in those cases.
                                    for (int i = 0; i < array.size(); i++) {
                                        outarray.add(array.get(i));
                                    }
                                    message.what = 102;
                                } else
                                    message.what = 908;
                                handler.sendMessageDelayed(message, 1500);
                            }
                        }
                        super.onInformationBean(informationBean);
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
     * Holds its own shallow copy of the list, made by ArrayList.clone in the constructor and in
     * setArrayList, so changes to outarray are only shown after setArrayList.
     */
    class BoutiqueAdapter extends BaseAdapter implements OnClickListener {
        ArrayList<Information> arrayList;
        Activity activity;

        public ArrayList<Information> getArrayList() {
            return arrayList;
        }

        public void setArrayList(ArrayList<Information> array) {
            // The copy is taken before notifyDataSetChanged, so the list view reads the copy that
            // was just set, not outarray.
            this.arrayList = (ArrayList<Information>) array.clone();
            notifyDataSetChanged();
        }

        public BoutiqueAdapter(Activity activity, ArrayList<Information> array) {
            this.arrayList = (ArrayList<Information>) array.clone();
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arrayList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0, so row ids cannot tell items apart.
            return 0;
        }

        // 第二行显示推广
        @Override
        public int getItemViewType(int position) {
            // Position 1 uses the promotion layout and shows tuiguang when the feed has one; the
            // Information at index 1 of arrayList is then not drawn.
            return position == 1 && tuiguang != null ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Two row layouts share the recycling pool, which getViewTypeCount declares as 2. A
         * recycled view always comes from a row of the same type, so the tag cast to SpecialHolder
         * or ViewHolder matches the layout.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            ViewHolder holder = null;
            SpecialHolder sholder = null;
            if (null != activity) {
                int type = getItemViewType(position);
                if (convertView == null) {
                    if (type == 1) {
                        sholder = new SpecialHolder();
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tuiguang_list_item, null);
                        sholder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                        sholder.image = (ImageView) convertView.findViewById(R.id.image);
                        sholder.title = (TextView) convertView.findViewById(R.id.title);
                        sholder.name = (TextView) convertView.findViewById(R.id.name);
                        convertView.setTag(sholder);
                    } else {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(R.layout.lol_list_item, null);
                        holder.root = (RelativeLayout) convertView.findViewById(R.id.root);
                        holder.cover_image = (ImageView) convertView.findViewById(R.id.cover_image);
                        holder.cover_name = (TextView) convertView.findViewById(R.id.cover_name);
                        holder.cover_time = (TextView) convertView.findViewById(R.id.cover_time);
                        holder.cover_date = (TextView) convertView.findViewById(R.id.cover_date);
                        convertView.setTag(holder);
                    }

                } else {
                    if (type == 1) {
                        sholder = (SpecialHolder) convertView.getTag();
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                }
                // The promotion row reads tuiguang, not arrayList, so its title, image and click
                // URL follow the latest bean even before the list copy changes.
                if (type == 1) {
                    sholder.title.setText(tuiguang.getTitle());
                    if (null != sholder.root) {
                        sholder.root.setBackgroundResource(R.drawable.list_bg_color);
                        sholder.root.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setbundle(tuiguang.getUrl(), 2, "推广");
                            }
                        });
                    }
                    sholder.root.setBackgroundResource(R.drawable.list_bg_color);
                    try {
                        imageLoader.displayImage(tuiguang.getImage(), sholder.image, options1);
                    } catch (java.lang.OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    sholder.name.setText("推广");

                } else {

                    holder.cover_name.setText(arrayList.get(position).getTitle());

                    if (null != holder.root) {
                        // The item is stored on the row view, so the click listener reads the item
                        // bound at click time rather than the one from when the listener was made.
                        holder.root.setTag(arrayList.get(position));
                        holder.root.setBackgroundResource(R.drawable.list_bg_color);
                        holder.root.setOnClickListener(new OnClickListener() {

                            public void onClick(View v) {
                                Information information = (Information) v.getTag();
                                setbundle(information.getUrl(), information.getType(), "攻略");
                            }
                        });
                    }
                    // getTime is expected as date and time joined by '|', split into at most two
                    // parts; splits[1] is read without checking that a '|' was present.
                    String[] splits = arrayList.get(position).getTime().split("\\|", 2);
                    String[] times = Util.getDate();
                    if (times.length > 0 && splits.length > 0) {
                        // The date part is compared as text with the first element of
                        // Util.getDate(); a match shows "今天" in place of the date.
                        if (splits[0].equals(times[0])) {
                            holder.cover_date.setText("今天");
                            holder.cover_time.setText(splits[1]);
                        } else {
                            // The date is split on '-' into at most three parts, and the second
                            // and third are shown joined by '-'; for example "A-B-C" shows as
                            // "B-C".
                            String[] split = splits[0].split("-", 3);
                            holder.cover_date.setText(split[1] + "-" + split[2]);
                            holder.cover_time.setText(splits[1]);
                        }
                    }

                    holder.root.setBackgroundResource(R.drawable.list_bg_color);
                    try {
                        // Rows with a null or empty image URL hide the cover image; otherwise it
                        // is shown again, since a recycled row may have hidden it earlier.
                        if (arrayList.get(position).getImage() == null || "".equals(arrayList.get(position).getImage())) {
                            holder.cover_image.setVisibility(View.GONE);
                        } else {
                            holder.cover_image.setVisibility(View.VISIBLE);
                            imageLoader.displayImage(arrayList.get(position).getImage(), holder.cover_image,
                                    options1);
                        }
                    } catch (java.lang.OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }

            }
            return convertView;
        }

        @Override
        public void onClick(View v) {

        }

    }

    public class ViewHolder {
        public RelativeLayout root;
        public ImageView cover_image;
        public TextView cover_name;
        public TextView cover_time;
        public TextView cover_date;

    }

    class SpecialHolder {
        public RelativeLayout root;
        ImageView image;
        TextView title, name;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Click handler for views tagged with a Recommand. For type 1 it opens GameInfoActivity with
     * the URL parsed as an integer game id; for any other type the intent is started with no
     * target class set.
     */
    private OnClickListener MyClickListener = new OnClickListener() {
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
    public void onClick(View v) {

    }

    @Override
    public void fixlist(String url, int state, String speed) {

    }
}
