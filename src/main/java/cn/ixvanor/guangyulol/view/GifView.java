/*
 * Decodes a raw GIF resource into a Movie and sizes the view to the movie plus padding. It
 * animates by redrawing each frame while the view is visible, choosing the frame from elapsed
 * uptime modulo the movie's duration.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import cn.ixvanor.guangyulol.xz.R;

/**
 * Plays a GIF from R.raw, set with setMovieResource or the gif attribute of a layout.
 */
public class GifView extends View {
	/**
	 * Null until a resource is set; onMeasure and onDraw fall back when it is null.
	 */
	private Movie movie;
	/**
	 * Uptime of the first frame drawn since the last setMovieResource; 0 means playback has not
	 * started.
	 */
	private long movieStart;

	public GifView(Context context) {
		this(context, null);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movie draws only on a software canvas
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GifView);
		int gif = a.getResourceId(R.styleable.GifView_gif, 0);
		a.recycle();
		if (gif != 0) {
			setMovieResource(gif);
		}
	}

	public void setMovieResource(int resId) {
		movie = Movie.decodeStream(getResources().openRawResource(resId));
		movieStart = 0;
		// Needed because a new movie can change the measured size.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(
				resolveSize(movie.width() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(movie.height() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// Example: with a duration of 1000 ms and 2350 ms elapsed, the frame at 350 ms is shown; a
		// duration of 0 keeps the time at 0.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, getPaddingLeft(), getPaddingTop());
		// Only a visible view schedules its next frame; after it becomes visible again, the next
		// draw restarts the loop.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}
}
