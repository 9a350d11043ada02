/*
 * After the rows are drawn, paints the section header of the first visible row over the top of the
 * list, reusing one header view across frames.
 */
package cn.ixvanor.guangyulol.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list of a SectionedBaseAdapter whose current section header stays at the top while its
 * items scroll, pushed up by the next section's header.
 */
public class PinnedHeaderListView extends ListView {
	/**
	 * Passed back as convertView on every draw, so an adapter that reuses it does not inflate a
	 * new view for each frame.
	 */
	private View header;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter a = getAdapter();
		// There is nothing to pin for other adapters or for an empty list.
		if (!(a instanceof SectionedBaseAdapter) || a.getCount() == 0 || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter adapter = (SectionedBaseAdapter) a;
		int first = getFirstVisiblePosition();
		header = adapter.getSectionHeaderView(adapter.getSectionForPosition(first), header, this);
		// Measured and laid out by hand because this view is never added to the list: full list
		// width, natural height.
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		int offset = 0;
		// the next section's header row pushes the pinned one up
		for (int i = 1; i < getChildCount(); i++) {
			if (adapter.isSectionHeader(first + i)) {
				// Example: for a header 40 px high with the next header row's top at 25, the
				// offset is -15 and the pinned header slides up; a top at 40 or more leaves it at
				// 0.
				offset = Math.min(0, getChildAt(i).getTop() - header.getMeasuredHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
