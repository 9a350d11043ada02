/*
 * Shows a pull-to-refresh list of live items for one news category, with an error view and a retry
 * button used when the first load fails. Data comes from DataSourceUtil as an InformationBean; its
 * item list becomes outarray, and the adapter keeps its own shallow copy. Network callbacks do not
 * touch views themselves: they change outarray and post a numbered message, and the handler
 * updates the adapter and the list. Refresh puts newer items at the top using the first item's id,
 * and load-more adds older items at the end using the last item's id. A broadcast receiver is
 * registered in onCreateView and unregistered in onDestroyView, so the two calls must stay paired.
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
 * Implements the list's pull listener (onRefresh, onLoadMore) and a click listener whose onClick
 * does nothing.
 */
public class LiveFragment extends BaseFragment implements
        IXListViewListener, OnClickListener {
    
    /**
     * Shared instance handed out by getInstance, so the fragment and the data it holds can outlive
     * one screen.
     */
    private static  LiveFragment mLiveFragment = null;
    ArrayList<Information> outarray;
    XListView listView;
    RelativeLayout refresh;
    ImageView image_1, image_2, image_3;
    TextView tv_1, tv_2, tv_3;
    InformationBean mInformationBean; 
    BoutiqueAdapter listAdapter;
    MyReceiver mReceiver;
    ImageView netImage;
    View netview;
    long oldtime = 0;
    long nowtime = 0;
    int tag = 0;
    RadioGroup rGroup;
    ScheduledExecutorService scheduledExecutorService;
    private GifView netGif;
    static boolean flag = true;
    static int POINT_SUM = 0;
    static int currentItem = 300;
    boolean isfrist = true;
    
    public LiveFragment(){
    }
    
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LiveFragment getInstance(){
        if(mLiveFragment == null){
            mLiveFragment = new LiveFragment();
        }
        return mLiveFragment;
    }

    /**
     * Stores the bean and posts its list to the adapter through initView; if the bean is null,
     * initView posts the error message 987 instead.
     */
    public void setInformationBean(InformationBean mInformationBean) {
        this.mInformationBean = mInformationBean;
        initView();
    };
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with no parent, so no layout params come from the container.
        ViewGroup container1 = (ViewGroup) inflater.inflate(getResources()
                .getLayout(R.layout.image_information_fragment), null);
        listView = (XListView) container1.findViewById(R.id.inf_list);
        AnalyticsUtil.analyticsFragment(activity,"BoutiqueFragment");

        // 加载网络错误
        netview = container1.findViewById(R.id.boutique_net);
        // The error view holds a static image, which is tapped to retry, and a GIF that shows
        // while a retry is loading.
        netImage = (ImageView) netview.findViewById(R.id.netimage);
        refresh = (RelativeLayout) netview.findViewById(R.id.refresh);
        netGif = (GifView) netview.findViewById(R.id.netGif);

        // Both pull directions start on; message 909 is the only place that turns pull-to-load
        // off.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        netImage.setClickable(true);
        // 监听下载广播的接收者
        mReceiver = new MyReceiver(this);
        IntentFilter filter = new IntentFilter();
        // 添加action
        filter.addAction("cn.ixvanor.guangyulol.download.action");
        getActivity().registerReceiver(this.mReceiver, filter); // 注册接收者
        // Tapping the error image hides it, shows the loading GIF and runs the first load again.
        netImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                netImage.setVisibility(View.GONE);
                netGif.setVisibility(View.VISIBLE);
                initBoutiqueData();
            }
        });

        // The adapter starts from an empty copy, so rows appear only after a message replaces its
        // list.
        outarray = new ArrayList<InformationBean.Information>();
        listAdapter = new BoutiqueAdapter(getActivity(), outarray);
        listView.setAdapter(listAdapter);

        // 已有数据时直接显示
        refreshView();

        /**
         * 初始化数据
         */
        initBoutiqueData();

        return container1;
    }

    /**
     * A bean that is already set is shown straight away; otherwise the first page is fetched with
     * an empty direction and an empty id.
     */
    private void initBoutiqueData() {
        if (mInformationBean != null) {
            initView();
        } else {
            DataSourceUtil.getInformationList(activity,
                    "http://lol.backend.example/index.php?m=app&a=news&catid=12", DBHelper.INFORMATION_TYPE_LIVE,
                    "", "", new DataSourceListener() {
                        @Override
                        public void onInformationBean(
                                InformationBean informationBean) {
                            // A null result changes nothing, so the loading state stays as it is.
                            if (informationBean != null) {
                                mInformationBean = informationBean;
                                initView();
                            }
                            super.onInformationBean(informationBean);
                        }

                        @Override
                        public void onException(Exception e) {
                            // 987 shows the slow-network image again so the user can tap to retry.
                            Message msg = new Message();
                            msg.what = 987;
                            handler.sendMessage(msg);
                            super.onException(e);
                        }
                    });
        }
    }
    
    /**
     * Rows come from the adapter's own copy of the list, so changes to outarray appear only once
     * setArrayList is called again.
     */
    class BoutiqueAdapter extends BaseAdapter implements OnClickListener {
        Activity activity;
        ArrayList<Information> arrayList;

        public ArrayList<Information> getArrayList() {
            return arrayList;
        }

        public void setArrayList(ArrayList<Information> array) {
            // ArrayList.clone makes a shallow copy: later adds to the caller's list do not change
            // the rows, but both lists hold the same Information objects.
            this.arrayList = (ArrayList<Information>) array.clone();
            notifyDataSetChanged();
        }

        public BoutiqueAdapter(Activity activity,
                ArrayList<Information> arrayList) {
            this.arrayList = (ArrayList<Information>) arrayList.clone();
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

        @Override
        public int getItemViewType(int position) {
            // Position 1 uses the tuiguang layout when the feed has one, so the row at position 1
            // shows tuiguang rather than arrayList.get(1).
            if (position == 1 && tuiguang != null) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two types match the two values from getItemViewType, so a recycled view always has
            // the layout, and the holder, that its type needs.
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {

            // Only one of the two holders is filled in, chosen by the row type.
            ViewHolder holder = null;
            SpecialHolder sholder = null;
            int type = getItemViewType(position);

            // With no activity nothing is inflated or bound, and convertView is returned
            // unchanged.
            if (activity != null) {
                if (convertView == null) {
                    if (type == 1) {
                        sholder = new SpecialHolder();
                        convertView = LayoutInflater.from(getActivity())
                                .inflate(R.layout.tuiguang_list_item, null);
                        sholder.root = (RelativeLayout) convertView
                                .findViewById(R.id.root);
                        sholder.image = (ImageView) convertView
                                .findViewById(R.id.image);
                        sholder.title = (TextView) convertView
                                .findViewById(R.id.title);
                        sholder.name = (TextView) convertView
                                .findViewById(R.id.name);

                        convertView.setTag(sholder);
                    } else {
                        holder = new ViewHolder();
                        convertView = LayoutInflater.from(activity).inflate(
                                R.layout.lol_list_item, null);
                        holder.root = (RelativeLayout) convertView
                                .findViewById(R.id.root);
                        holder.cover_image = (ImageView) convertView
                                .findViewById(R.id.cover_image);
                        holder.cover_name = (TextView) convertView
                                .findViewById(R.id.cover_name);
                        holder.cover_time = (TextView) convertView
                                .findViewById(R.id.cover_time);
                        holder.cover_date = (TextView) convertView
                                .findViewById(R.id.cover_date);

                        convertView.setTag(holder);
                    }
                } else {
                    // A recycled view carries the holder set when it was inflated, and its type
                    // matches this row's type, so the cast fits.
                    if (type == 1) {
                        sholder = (SpecialHolder) convertView.getTag();
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                }

                // The promoted row's text, image and click all come from the tuiguang field, not
                // from the list.
                if (type == 1) {
                    sholder.title.setText(tuiguang.getTitle());
                    if (sholder.root != null) {
                        sholder.root
                                .setBackgroundResource(R.drawable.list_bg_color);
                        // A click opens the promoted URL with type 2 and the label "推广".
                        sholder.root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                setbundle(tuiguang.getUrl(), 2, "推广");
                            }
                        });
                    }
                    sholder.root.setBackgroundResource(R.drawable.list_bg_color);
                    try {
                        imageLoader.displayImage(tuiguang.getImage(),
                                sholder.image, options1);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    sholder.name.setText("推广");
                } else {
                    holder.cover_name.setText(arrayList.get(position)
                            .getTitle());
                    if (holder.root != null) {
                        // The item is stored on the row so the click handler reads the item bound
                        // to that row at click time.
                        holder.root.setTag(arrayList.get(position));
                        holder.root
                                .setBackgroundResource(R.drawable.list_bg_color);
                        holder.root.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                final Information information = (Information) arg0
                                        .getTag();
                                setbundle(information.getUrl(),
                                        information.getType(), "直播");
                            }
                        });
                    }
                    // The time string is split at its first '|' into a date part and a time part,
                    // and the date is compared with the first field from Util.getDate.
                    String[] splits = arrayList.get(position).getTime()
                            .split("\\|", 2);
                    String[] times = Util.getDate();
                    if (times.length > 0 && splits.length > 0) {
                        if (splits[0].equals(times[0])) {
                            holder.cover_date.setText("今天");
                            holder.cover_time.setText(splits[1]);
                        } else {
                            // The date is split on '-' into three fields, and only the second and
                            // third are shown; for example "a-b-c|t" shows the date "b-c" and the
                            // time "t".
                            String[] split = splits[0].split("-", 3);
                            holder.cover_date.setText(split[1] + "-" + split[2]);
                            holder.cover_time.setText(splits[1]);
                        }
                    }

                    holder.root.setBackgroundResource(R.drawable.list_bg_color);
                    try {
                        imageLoader.displayImage(arrayList.get(position)
                                .getImage(), holder.cover_image, options1);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
            }
            return convertView;
        }

        @Override
        public void onClick(View arg0) {
        }
    }

    /**
     * A Handler made with no Looper argument is bound to the thread that creates the fragment, so
     * every view and adapter change below runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 99 calls initLayout, which does nothing, and 101 is accepted but ignored.
            if (msg.what == 99) {
                initLayout();
            } else if (msg.what == 100) {
                // 100 hides the error view and gives the adapter a fresh copy of outarray.
                if (netview != null) {
                    netview.setVisibility(View.GONE);
                    if (listAdapter != null) {
                        listAdapter.setArrayList(outarray);
                    }
                }

            } else if (msg.what == 101) {
            } else if (msg.what == 102) {
                // 102 copies the updated outarray into the adapter and ends both pull animations.
                if (listAdapter != null) {
                    listAdapter.setArrayList(outarray);
                }
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            } else if (msg.what == 908) {
                if (listView != null) {
                    listView.stopLoadMore();
                    listView.stopRefresh();
                }
            } else if (msg.what == 909) {
                if (listView != null) {
                    listView.stopLoadMore();
                    // 909 ends the pulls and also turns off pull-to-load.
                    listView.setPullLoadEnable(false);
                    listView.stopRefresh();
                }
            } else if (msg.what == 999) {
                if (listView != null && listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == 987) {
                // 987 is the first-load failure: it calls AsyncHttpRunner.resumeConnection, shows
                // the slow-network image and hides the loading GIF.
                AsyncHttpRunner.resumeConnection();
                netImage.setVisibility(View.VISIBLE);
                netImage.setImageResource(R.drawable.net_slow);
                netGif.setVisibility(View.GONE);
            }else if (msg.what == 988) {
                AsyncHttpRunner.resumeConnection();
                // 988 is a refresh or load-more failure: it calls resumeConnection and ends both
                // pull animations without changing the list.
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
    };

    /**
     * Called for message 99; it has no body.
     */
    protected void initLayout() {
    }

    protected void initView() {
        if (mInformationBean != null) {
            // outarray is assigned the bean's own data list, not a copy, so the refresh and
            // load-more callbacks add items into that list.
            outarray = (ArrayList<InformationBean.Information>) mInformationBean.data;
            // The promoted entry is read here, so getItemViewType returns type 1 for position 1
            // only after initView has run with a bean that has one.
            tuiguang = mInformationBean.getTuiguang();
            if (outarray != null) {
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

    protected void refreshView() {
        if (mInformationBean != null) {
            // Unlike initView, this updates the views at once instead of posting a message, so it
            // must run on the thread that owns the views.
            outarray = (ArrayList<InformationBean.Information>) mInformationBean.getData();
            if(outarray != null ){
                netview.setVisibility(View.GONE);
                listAdapter.setArrayList(outarray);
            }
        }
    }

    /**
     * Always returns false.
     */
    public boolean onBackPressed() {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The executor is created here and shut down in both onStop and onDestroyView.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }
    
    @Override
    public void onDestroyView() {
        // Unregisters the receiver that onCreateView registered; it must run once for each time
        // that registration ran.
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
        // Shuts the executor down but keeps the reference; onDestroyView later shuts it down again
        // and sets it to null.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    public void onRefresh() {
        // With an empty list no request is sent and the pull ends. The id of the first item marks
        // where "down" fetching starts.
        if (outarray != null && outarray.size() > 0) {
            DataSourceUtil.getInformationList(activity,
                    "http://lol.backend.example/index.php?m=app&a=news&catid=12", DBHelper.INFORMATION_TYPE_LIVE,
                    "down", outarray.get(0).getId() + "",
                    new DataSourceListener() {
                        @Override
                        public void onInformationBean(
                                InformationBean informationBean) {
                            // A null bean and an empty list are both handled as no new items.
                            ArrayList<Information> array = informationBean == null ? null
                                    : (ArrayList<Information>) informationBean.getData();
                            if (array != null && array.size() > 0) {
                                // Keeps the item at index 3 in place while new items go on top.
                                // With [A,B,C,D,E] and new [X,Y]: D is taken out, Y then X are
                                // inserted at 0 giving [X,Y,A,B,C,E], and D goes back at 3 giving
                                // [X,Y,A,D,B,C,E]. A shorter list has no item at index 3.
                                Information temp = outarray.size() > 3 ? outarray.remove(3) : null;
                                for (int i = 0; i < array.size(); i++) {
                                    outarray.add(0, array.get(array.size() - 1
                                            - i));
                                }
                                if (temp != null) {
                                    outarray.add(3, temp);
                                }

                                // 102 is sent after 1500 ms, so the new rows and the end of the
                                // pull appear then, not at once.
                                Message message = new Message();
                                message.what = 102;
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

    public void onLoadMore() {

        // With no items the id sent is 0; otherwise it is the id of the last item, for example the
        // id of E in [A,B,C,D,E].
        int id = 0;
        if (outarray != null && outarray.size() > 0) {
            id = outarray.size() - 1;
            id = outarray.get(id).getId();
        }

        DataSourceUtil.getInformationList(activity,
                "http://lol.backend.example/index.php?m=app&a=news&catid=12", DBHelper.INFORMATION_TYPE_LIVE,
                "up", id + "", new DataSourceListener() {
                    @Override
                    public void onInformationBean(
                            InformationBean informationBean) {
                        if (informationBean != null) {
                            ArrayList<Information> array = (ArrayList<Information>) informationBean
                                    .getData();
                            if (array != null) {
                                Message message = new Message();
                                // An empty page posts 908, which ends the pull but leaves
                                // pull-to-load turned on.
                                if (array.size() > 0) {
                                    for (int i = 0; i < array.size(); i++) {
                                        // Fetched items are added to the end in the order they
                                        // arrive.
                                        outarray.add(array.get(i));
                                    }
                                    message.what = 102;
                                } else {
                                    message.what = 908;// 已经没有更多数据
                                }
                                // A null bean or a null list posts no message, so the load-more
                                // animation keeps running.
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
     * Holds the views of a normal row so a recycled view skips findViewById.
     */
    public class ViewHolder {
        public RelativeLayout root;

        public TextView cover_name;
        public ImageView cover_image;
        public TextView cover_time;
        public TextView cover_date;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class FixedSpeedScroller extends Scroller {
        /**
         * Duration in milliseconds used for every scroll, whatever duration the caller passes.
         */
        private int mDuration = 1500;

        public FixedSpeedScroller(Context context) {
            super(context);
        }

        public FixedSpeedScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        /**
         * Changes the fixed duration for scrolls that start after the call.
         */
        public void setmDuration(int time) {
            mDuration = time;
        }

        public int getmDuration() {
            return mDuration;
        }
    }
    
    /**
     * Holds the views of the promoted row, which uses the tuiguang_list_item layout.
     */
    class SpecialHolder {
        public RelativeLayout root;
        ImageView image;
        TextView title;
        TextView name;
    }
    
    /**
     * Promoted entry from the latest bean read by initView; when it is null, every row uses the
     * normal layout.
     */
    private InformationBean.Tuiguang tuiguang;
    
    private OnClickListener MyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only views whose tag is a Recommand take part; a view with no tag is ignored.
            if (v.getTag() != null) {
                Recommand temp = (Recommand) v.getTag();
                Intent intent = new Intent();
                // Type 1 opens GameInfoActivity and passes the URL, parsed as an integer, as
                // "gameid"; a URL that is not a number makes parseInt throw.
                if (temp.getType() == 1) {
                    intent.setClass(getActivity(), GameInfoActivity.class);
                    intent.putExtra("gameid", Integer.parseInt(temp.getUrl()));
                } else {
                    int type = temp.getType();
                }
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Empty body: this fragment takes no action on fixlist calls.
     */
    @Override
    public void fixlist(String url, int state, String speed) {
        
    }

    @Override
    public void onClick(View v) {
    }
}
