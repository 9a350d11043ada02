/*
 * Shows the user's games as a list, with an uninstall button on each row and a popup that opens
 * the game or its details page. A list handed in through getInstanceint or setDbappList first
 * loses every entry whose package name contains "ixvanor.guangyubox". The rest is kept in allList
 * and filtered by PreferenceUtil.verifyGameData into dbappList, which backs MyGameAdapter.
 * onCreateView builds the views only when tag is 0 and posts message 999 so the handler creates
 * the adapter; verifyData later refreshes that adapter or the empty-state layout. Tapping a row
 * calls showPoputWindow, whose actions launch the package or start GameInfoActivity.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.adapter.ViewHolder;
import cn.ixvanor.guangyulol.bean.UpdateBean;
import cn.ixvanor.guangyulol.constant.PreferenceUtil;
import cn.ixvanor.guangyulol.util.AnalyticsUtil;
import cn.ixvanor.guangyulol.util.Util;
import cn.ixvanor.guangyulol.view.XListView;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyGameFragment extends BaseFragment {
    /**
     * Empty-state layout, shown when the checked list is null or empty and hidden otherwise.
     */
    RelativeLayout mygameLayout;
    XListView listView;
    MyGameAdapter gameAdapter;
    /**
     * Source list as given by the caller after the package-name filter; every verifyData call
     * recomputes dbappList from it.
     */
    public ArrayList<UpdateBean.UpdateItemBean> allList;
    /**
     * Result of PreferenceUtil.verifyGameData over allList; this is the list the adapter displays.
     */
    ArrayList<UpdateBean.UpdateItemBean> dbappList;
    private PopupWindow pop;
    /**
     * Compared against the tapped row position in showPoputWindow to choose the larger upward
     * offset.
     */
    int mPosition;
    /**
     * Selects behaviour in onCreateView: only 0 inflates the list layout.
     */
    int tag;
    ImageView netview;
    /**
     * Lets onResume skip the first resume, because onCreateView has just computed dbappList.
     */
    boolean isfirst = false;

    /**
     * Replaces the source list from outside and refreshes at once. The list is changed in place;
     * walking from the end keeps the indexes of unvisited entries valid after each removal, e.g.
     * with size 3, removing index 2 leaves indexes 0 and 1 where they were. A null list is ignored
     * and allList keeps its old value.
     */
    public void setDbappList(ArrayList<UpdateBean.UpdateItemBean> dbappList, Activity act) {

        if (dbappList != null) {
            for (int j = dbappList.size() - 1; j >= 0; j--) {
                UpdateBean.UpdateItemBean bean = dbappList.get(j);
                if (bean.getPackagename() != null) {
                    if (bean.getPackagename().contains("ixvanor.guangyubox")) {
                        dbappList.remove(bean);
                    }
                }
            }
            this.allList = dbappList;
            // If act is null, verifyData returns without refreshing.
            verifyData(act);
        }
    }

    /**
     * Static factory that applies the same in-place package-name filter as setDbappList, then
     * stores the list and the id directly in fields rather than in fragment arguments. A null list
     * is stored as null, and verifyData then returns early.
     */
    public static MyGameFragment getInstanceint(int id, ArrayList<UpdateBean.UpdateItemBean> dbArrayList) {
        MyGameFragment f = new MyGameFragment();
        if (dbArrayList != null) {
            for (int j = dbArrayList.size() - 1; j >= 0; j--) {
                UpdateBean.UpdateItemBean bean = dbArrayList.get(j);
                if (bean.getPackagename() != null) {
                    if (bean.getPackagename().contains("ixvanor.guangyubox")) {
                        dbArrayList.remove(bean);
                    }
                }
            }
        }
        f.allList = dbArrayList;
        f.tag = id;
        return f;
    }

    @Override
    public void fixlist(String url, int state, String speed) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Any tag other than 0 skips inflation and returns the container argument unchanged.
        if (tag == 0) {
            AnalyticsUtil.analyticsFragment(getActivity(), "MyGameFragment");
            container = (ViewGroup)inflater.inflate(
                    getResources().getLayout(R.layout.mygame), null);
            listView = (XListView)container.findViewById(R.id.pinnedListView);
            // Pull-to-refresh and load-more are both off; the list only changes through
            // verifyData.
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            mygameLayout = (RelativeLayout)container
                    .findViewById(R.id.mygame_lay);
            netview = (ImageView)container.findViewById(R.id.netview);
            // Computed here directly instead of through verifyData, because the adapter does not
            // exist yet.
            dbappList = PreferenceUtil.verifyGameData(getActivity(), allList);
            if (dbappList != null && dbappList.size() > 0) {
                mygameLayout.setVisibility(View.GONE);
            }
            // Adapter creation is posted as message 999 rather than done inline; the handler runs
            // after onCreateView returns, and its listView check covers the case where no view was
            // built.
            if (dbappList != null) {
                Message msg = new Message();
                msg.what = 999;
                handler.sendMessage(msg);
            }
        }
        return container;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so message 999 is handled
     * there. Each 999 message builds a fresh adapter over the current dbappList.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 999 && listView != null) {
                gameAdapter = new MyGameAdapter(dbappList);
                listView.setAdapter(gameAdapter);
            }
        }
    };

    @Override
    public void onResume() {
        // The first resume follows onCreateView, which already loaded the data, so only later
        // resumes re-run verifyData.
        if (!isfirst) {
            isfirst = true;
        } else {
            verifyData(getActivity());
        }

        super.onResume();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Recomputes dbappList, then updates the empty-state layout and the list. Returns early on a
     * null activity or a null allList. If an adapter exists it gets the new list and is notified;
     * otherwise message 999 creates one. A null result leaves the list as it was.
     */
    private void verifyData(Activity activity) {
        if (activity == null) {
            return;
        }
        if (allList == null) {
            return;
        }
        dbappList = PreferenceUtil.verifyGameData(activity, allList);
        // mygameLayout and netview are assigned together in onCreateView, so netview is looked up
        // whenever this layout exists.
        if (mygameLayout != null) {
            if (dbappList != null && dbappList.size() > 0) {
                mygameLayout.setVisibility(View.GONE);
            } else {
                netview.setImageResource(R.drawable.bg_mygame);
                mygameLayout.setVisibility(View.VISIBLE);
            }
        }
        if (dbappList != null) {
            if (gameAdapter != null) {
                gameAdapter.setArrayList(dbappList);
                gameAdapter.notifyDataSetChanged();
            } else {
                Message msg = new Message();
                msg.what = 999;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Row adapter over a list of UpdateItemBean; getItem expects a non-null list and an in-range
     * position.
     */
    class MyGameAdapter extends BaseAdapter {

        ArrayList<UpdateBean.UpdateItemBean> gameList;

        public void setArrayList(ArrayList<UpdateBean.UpdateItemBean> arrayList) {
            gameList = arrayList;
        }

        public MyGameAdapter(ArrayList<UpdateBean.UpdateItemBean> arrayList) {
            gameList = arrayList;
        }

        @Override
        public int getCount() {
            return gameList != null ? gameList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return gameList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                final ViewGroup parent) {
            ViewHolder holder = null;
            View view = null;

            // New rows cache their child views in a ViewHolder stored as the view tag; recycled
            // rows read it back instead of calling findViewById again.
            if (null == convertView) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater)parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.manage_item, null);

                holder.root = (RelativeLayout)view.findViewById(R.id.root);
                holder.image = (ImageView)view.findViewById(R.id.image);
                holder.size = (TextView)view.findViewById(R.id.size);
                holder.name = (TextView)view.findViewById(R.id.name);
                holder.score = (RatingBar)view.findViewById(R.id.score);
                holder.install = (Button)view.findViewById(R.id.install);
                holder.checkBox = (CheckBox)view.findViewById(R.id.check);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
                view = convertView;
            }
            // The shared row layout has a check box that this list hides on every row.
            holder.checkBox.setVisibility(View.GONE);

            if (gameList != null) {
                final UpdateBean.UpdateItemBean appInfo = gameList
                        .get(position);

                if (appInfo != null) {
                    holder.score.setVisibility(View.GONE);
                    holder.name.setText(appInfo.getTitle());
                    holder.size.setText(appInfo.getSize());
                    imageLoader.displayImage(appInfo.getThumb(), holder.image);
                    // The label is set in code; the button asks the system to uninstall through
                    // ACTION_DELETE below.
                    holder.install.setText("卸载");
                    // The bean is stored on the button so the click handler reads the package name
                    // of the row's current item, even after the view is recycled.
                    holder.install.setTag(appInfo);
                }

                holder.install.setFocusable(false);
                // The position is stored on the root for the same reason; the row click reads it
                // back to fetch the item.
                holder.root.setTag(position);
                holder.install.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A package: URI with ACTION_DELETE asks the system to uninstall that
                        // package; the list is rebuilt by verifyData on the next resume.
                        Intent intent = new Intent(Intent.ACTION_DELETE,
                                Uri.parse("package:"
                                        + ((UpdateBean.UpdateItemBean)v
                                                .getTag()).getPackagename()));
                        startActivity(intent);
                    }
                });
                // Changes the text colour when the button is pressed and restores it on release or
                // cancel.
                holder.install.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            // 按下
                            case MotionEvent.ACTION_DOWN:
                                ((Button)v).setTextColor(Color
                                        .parseColor("#ffffff"));
                                break;
                            // 移动
                            case MotionEvent.ACTION_MOVE:
                                break;
                            // 抬起
                            case MotionEvent.ACTION_UP:
                                ((Button)v).setTextColor(Color
                                        .parseColor("#ff5757"));
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                ((Button)v).setTextColor(Color
                                        .parseColor("#ff5757"));
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the click listener still
                        // fires.
                        return false;
                    }
                });

                holder.root.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int k = (Integer)v.getTag();
                        MyGameAdapter.this.getItem(k);
                        // Passes the row view so showPoputWindow can read its position tag, plus
                        // the row count so it can detect the last row.
                        showPoputWindow(
                                v,
                                getCount(),
                                (UpdateBean.UpdateItemBean)MyGameAdapter.this
                                        .getItem(k));
                    }

                });

            }
            return view;
        }

    }

    /**
     * Builds a focusable popup anchored to the tapped row, with actions to open the game or view
     * its details. The popup is kept in pop so both action listeners can dismiss it.
     */
    public void showPoputWindow(View view, int count,
            final UpdateBean.UpdateItemBean data) {
        Log.i("MyGameFragment", "showPoputWindow");
        LinearLayout details_poput = (LinearLayout)LayoutInflater.from(
                getActivity()).inflate(R.layout.details_poput, null);
        TextView delete_open = (TextView)details_poput
                .findViewById(R.id.details_open);
        TextView details_check = (TextView)details_poput
                .findViewById(R.id.details_check);
        View details_division = details_poput
                .findViewById(R.id.details_division);
        details_division.setBackgroundColor(Color.parseColor("#C1CDCD"));
        pop = new PopupWindow(details_poput, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        pop.setBackgroundDrawable(new BitmapDrawable()); // 后退的时候能
                                                         // 关闭pop窗口
        pop.setOutsideTouchable(true); // 波以外的对象失去焦点
        pop.setFocusable(true);
        int position = (Integer)view.getTag();
        // The horizontal offset is always 180dp. The vertical offset is -120dp when the row
        // matches mPosition and is not row 0, or when it is the last row; otherwise it is -40dp.
        // With 5 rows, tapping position 4 gives -120dp, while position 2 gives -40dp unless
        // mPosition is 2.
        if (position == mPosition && position != 0) {
            pop.showAsDropDown(view, Util.dip2px(getActivity(), 180),
                    Util.dip2px(getActivity(), -120));
            // 防止窗口为最后一条时，部分显示
        } else if (position == count - 1) {

            pop.showAsDropDown(view, Util.dip2px(getActivity(), 180),
                    Util.dip2px(getActivity(), -120));
        } else {
            pop.showAsDropDown(view, Util.dip2px(getActivity(), 180),
                    Util.dip2px(getActivity(), -40));
        }
        pop.update();
        delete_open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity or is not installed; then nothing starts, but the popup still closes.
                PackageManager pm = getActivity().getPackageManager();
                Intent intent = new Intent();
                intent = pm.getLaunchIntentForPackage(data.getPackagename());
                if (intent != null) {
                    startActivity(intent);
                }
                pop.dismiss();
            }
        });
        details_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The item's id is passed under the key gameid.
                intent.putExtra("gameid", data.getId());
                intent.setClass(getActivity(), GameInfoActivity.class);
                getActivity().startActivity(intent);
                pop.dismiss();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
