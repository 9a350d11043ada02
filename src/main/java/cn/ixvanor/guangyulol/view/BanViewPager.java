/*
 * Turns off page swiping by never intercepting or consuming a touch.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not swipe: pages change only through setCurrentItem, and horizontal
 * drags reach the pagers inside the pages.
 */
public class BanViewPager extends ViewPager {

	public BanViewPager(Context context) {
		super(context);
	}

	public BanViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here as well means that touches no child takes are not used to drag
		// pages either.
		return false;
	}
}
