/*
 * Flattens sections into one list in which each section contributes one header row followed by its
 * items, so getCount is the section count plus all item counts. Every flat position is resolved by
 * walking the sections from the start, so each lookup costs time linear in the number of sections.
 * Subclasses supply only per-section counts, items and views, while getView, getItem and getItemId
 * dispatch on whether a position lands on a header.
 */
package cn.ixvanor.guangyulol.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter of sections, each a header row followed by its items. List positions map to a
 * section and a position in it; header rows and item rows are kept apart as view types.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// The 1 is the header row, so sections of 2 and 0 items give 3 + 1 = 4 rows.
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/** The section the row at position belongs to. */
	public int getSectionForPosition(int position) {
		return locate(position)[0];
	}

	/** The item's position in its section; -1 for a header row. */
	public int getPositionInSectionForPosition(int position) {
		return locate(position)[1];
	}

	/**
	 * Returns {section, index in section}; a header gives index -1. Example: with sections of 2
	 * and 3 items, position 4 skips the 3 rows of section 0, leaving 1, which gives {1, 0}. A
	 * position past the end gives {-1, -1}.
	 */
	private int[] locate(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int rows = 1 + getCountForSection(section);
			if (position < rows) {
				return new int[] { section, position - 1 };
			}
			position -= rows;
		}
		return new int[] { -1, -1 };
	}

	public boolean isSectionHeader(int position) {
		// Also true for positions past the end, since those map to -1 as well.
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		// Header rows have no item: they give null here and 0 as their id.
		return isSectionHeader(position) ? null : getItem(getSectionForPosition(position),
				getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return isSectionHeader(position) ? 0 : getItemId(getSectionForPosition(position),
				getPositionInSectionForPosition(position));
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two types getItemViewType returns, so that ListView recycles header views
		// only into header rows.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}
}
