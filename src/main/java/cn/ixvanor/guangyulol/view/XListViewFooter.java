/*
 * Builds the load-more row from the xlistview_footer layout and shows one of three states. A
 * bottom margin on its inner content is what XListView uses as pull distance. Hiding sets that
 * content's height to 0 instead of removing the row, so the list's footer position never changes.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.xz.R;

/**
 * XListView's load-more row: a hint, or a progress bar while loading. Pulling up lifts it by a
 * bottom margin.
 */
public class XListViewFooter extends LinearLayout {
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		this(context, null);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		// LayoutParams here are LinearLayout's; the casts below also need the content's parent in
		// the inflated layout to be a LinearLayout.
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = footer.findViewById(R.id.xlistview_footer_content);
		mProgressBar = footer.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// Loading shows only the progress bar, while normal and ready show only the hint, whose
		// text depends on ready; any other value acts as normal.
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	public void setBottomMargin(int height) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Negative values are clamped to 0, so neither the closing animation nor a downward pull
		// pushes the footer below its resting position.
		lp.bottomMargin = Math.max(0, height);
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** Collapses the row while loading more is off. */
	public void hide() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// A height of 0 hides the content while the footer row stays in the list.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
