/*
 * Tracks vertical finger movement in onTouchEvent. A pull at the top grows the header and a pull
 * at the bottom grows the footer's bottom margin, each by 1/1.8 of the finger distance. On release
 * it may start a refresh or a load-more and report it to the listener, then animates the header or
 * footer back with one shared Scroller that computeScroll advances frame by frame. mRefreshing and
 * mLoading exclude each other when starting and are cleared only by stopRefresh and stopLoadMore,
 * and every touch is still passed on to ListView.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import cn.ixvanor.guangyulol.xz.R;

/**
 * A ListView with pull-down refresh (the XListViewHeader, always the first row) and pull-up
 * load-more (the XListViewFooter, the last row). A pull released past the header's full height
 * calls onRefresh; a pull-up past PULL_LOAD_MORE_DELTA, or a tap on the footer, calls
 * onLoadMore. Each stays in progress until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Finger travel per pixel of header or footer growth. */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Bottom margin of the footer, in pixels, above which a release starts loading.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener mListener;
	private XListViewHeader mHeaderView;
	private View mHeaderContent;
	private XListViewFooter mFooterView;
	private Scroller mScroller;
	/**
	 * Which view the running scroll animates: true for the header height, false for the footer
	 * margin.
	 */
	private boolean mScrollingHeader;
	/**
	 * Raw y of the previous event; -1 between gestures, so a move that arrives without a down
	 * starts from its own position.
	 */
	private float mLastY = -1;
	/**
	 * Full height of the header content, which a pull must exceed to start a refresh.
	 */
	private int mHeaderHeight;
	/**
	 * Height of the header now shown, in pixels; never negative.
	 */
	private int mHeaderVisible;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mRefreshing = false;
	private boolean mLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mHeaderView = new XListViewHeader(context);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		// Read from layout params, so the header layout must give its content a fixed pixel
		// height; a wrap or match value would be negative here.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(mHeaderView);
		mFooterView = new XListViewFooter(context);
		mFooterView.hide();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, before the first adapter
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Hides only the header's content; the pull itself is blocked through mEnablePullRefresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Shows the footer and makes a tap on it start loading, just as a pull-up past the
			// threshold does.
			mFooterView.show();
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.hide();
			mFooterView.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			// With mRefreshing now false, this animates the header fully closed.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderVisible = Math.max(0, height);
		mHeaderView.setVisiableHeight(mHeaderVisible);
	}

	private void updateHeaderHeight(float delta) {
		// A negative result is clamped to 0 in setHeaderHeight.
		setHeaderHeight(mHeaderVisible + (int) delta);
		if (!mRefreshing) {
			// Example: with a full height of 60, a header shown at 61 or more reads ready and one
			// at 60 or less reads normal; this is skipped while refreshing, so the refreshing
			// state stays.
			mHeaderView.setState(mHeaderVisible > mHeaderHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
		// Keeps the list at the top while the header grows, so the pull enlarges the header
		// instead of scrolling rows.
		setSelection(0);
	}

	/** Animates the header back: to its full height while refreshing, else out of sight. */
	private void resetHeaderHeight() {
		// While refreshing, a header pulled past full height shrinks to full height and a shorter
		// one keeps its height; for example, pulled to 90 with a full height of 60, it animates
		// from 90 down to 60.
		int target = mRefreshing ? Math.min(mHeaderVisible, mHeaderHeight) : 0;
		mScrollingHeader = true;
		// Scrolls y from the current height to the target, and computeScroll applies each step as
		// the header height.
		mScroller.startScroll(0, mHeaderVisible, 0, target - mHeaderVisible, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		int height = mFooterView.getBottomMargin() + (int) delta;
		// The state changes only while load-more is on and idle, but the margin follows the finger
		// in every case.
		if (mEnablePullLoad && !mLoading) {
			mFooterView.setState(height > PULL_LOAD_MORE_DELTA ? XListViewFooter.STATE_READY
					: XListViewFooter.STATE_NORMAL);
		}
		mFooterView.setBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottom = mFooterView.getBottomMargin();
		if (bottom > 0) {
			// startScroll replaces any animation in progress, including a header animation.
			mScrollingHeader = false;
			mScroller.startScroll(0, bottom, 0, -bottom, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Only one of refresh and load-more runs at a time; another start is ignored until the
		// matching stop call.
		if (mLoading || mRefreshing) {
			return;
		}
		mLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// A positive deltaY is downward finger movement.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header shows, motion in either direction resizes it, so pushing back up
			// shrinks it before the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderVisible > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Upward motion grows the footer: a deltaY of -18 raises the margin by 10.
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// The header takes priority over the footer on release, and only one of them is reset.
			if (mHeaderVisible > 0) {
				// A refresh starts only if the header went past its full height and nothing else
				// is running; resetHeaderHeight then settles it at full height.
				if (mEnablePullRefresh && !mRefreshing && !mLoading
						&& mHeaderVisible > mHeaderHeight) {
					mRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (mFooterView.getBottomMargin() > 0) {
				// mLoading is not checked here because startLoadMore ignores the call while
				// loading or refreshing.
				if (mEnablePullLoad && mFooterView.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
		}
		// The event still reaches ListView, which handles the usual scrolling and clicks.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollingHeader) {
				setHeaderHeight(mScroller.getCurrY());
			} else {
				mFooterView.setBottomMargin(mScroller.getCurrY());
			}
			// Keeps frames coming until the scroller reports that it is finished.
			postInvalidate();
		}
		super.computeScroll();
	}
}
