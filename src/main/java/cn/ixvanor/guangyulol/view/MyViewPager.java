/*
 * Wraps ViewPager's touch handling so that an IllegalArgumentException it throws ends only the
 * current event.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The screenshot viewer's pager. A second finger can make ViewPager's drag handling throw
 * "pointerIndex out of range"; such an event is dropped instead of ending the app.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false means this event is not intercepted; later events of the gesture
			// still go through ViewPager.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// If this happens on a down event, the pager reported the event unconsumed, so it
			// receives no more events of that gesture.
			return false;
		}
	}
}
