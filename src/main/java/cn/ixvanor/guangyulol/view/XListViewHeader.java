/*
 * Builds the header of a pull-to-refresh list: an inflated container whose height is set from
 * outside through setVisiableHeight, plus a hint text and two animated GIF views. The container
 * starts at height 0, and bottom gravity keeps its content pinned to the lower edge as it grows.
 * setState switches the hint text and which GIF is shown for the normal, ready and refreshing
 * states.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.xz.R;

public class XListViewHeader extends LinearLayout
{
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	private GifView gifView1;
	private GifView gifView2;
	private LinearLayout mContainer;
	private TextView mHintTextView;
	private int mState = STATE_NORMAL;
	private final int ROTATE_ANIM_DURATION = 180;

	public XListViewHeader(Context context)
	{
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		// Height 0 keeps the header collapsed until setVisiableHeight grows it.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		setGravity(Gravity.BOTTOM);
		gifView1 = (GifView) findViewById(R.id.gif1);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		gifView2 = (GifView) findViewById(R.id.gif2);
		// gif1 shows in the normal and ready states and gif2 only while refreshing; gif2 starts
		// GONE, so it takes no space before the first state change.
		gifView1.setMovieResource(R.raw.vertical);
		gifView2.setMovieResource(R.raw.horizontal);
		gifView2.setVisibility(View.GONE);
	}

	public void setState(int state)
	{
		// A repeated call with the current state returns here, so the hint text is not reset.
		if (state == mState)
			return;
		if (state == STATE_REFRESHING) {
			gifView1.setVisibility(View.INVISIBLE);
			gifView2.setVisibility(View.VISIBLE);
		} else {
			gifView1.setVisibility(View.VISIBLE);
			gifView2.setVisibility(View.INVISIBLE);
		}
		switch (state)
		{
		case STATE_NORMAL:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY)
			{
				mHintTextView.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
		}
		mState = state;
	}

	public void setVisiableHeight(int height)
	{
		// Negative heights clamp to 0, e.g. -30 collapses the header.
		if (height < 0)
			height = 0;
		// The cast holds because initView added the container with LinearLayout params.
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisiableHeight()
	{
		// Reads the laid-out height, which can lag a value just set until the next layout pass.
		return mContainer.getHeight();
	}

}
