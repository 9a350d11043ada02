/*
 * Checks XListView's pull gestures and SectionedBaseAdapter's mapping of flat positions to
 * sections under Robolectric. list() builds a three-row XListView with pull-load on, counts
 * onRefresh and onLoadMore in the fields refreshes and loads, and settles layout before any drag.
 * The drag distances are picked around the thresholds: the header is 60px and grows by travel /
 * 1.8, so 100px gives about 55.6 (no refresh) and 130px about 72.2 (refresh); the footer loads
 * past 50px, so -80 gives about 44.4 and -120 about 66.7.
 */
package cn.ixvanor.guangyulol.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

	/**
	 * JUnit makes a new instance per test, so both counters start at zero in every test.
	 */
	private int refreshes;
	private int loads;

	private XListView list() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		XListView list = new XListView(activity);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		// Without pull-load enabled the footer never triggers onLoadMore.
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		// Settling lets header and footer be measured before the first drag.
		TestSupport.settle(1);
		return list;
	}

	@Test
	public void pullDownRefreshesOnlyPastTheHeaderHeight() throws Exception {
		XListView list = list();
		// the header is 60dp (60px here) and grows by the finger's travel / 1.8
		TestSupport.drag(list, 50, 20, 0, 100);
		assertEquals(0, refreshes);
		TestSupport.drag(list, 50, 20, 0, 130);
		assertEquals(1, refreshes);
		TestSupport.drag(list, 50, 20, 0, 130);
		// While refreshing, another pull past the threshold does not call onRefresh again.
		assertEquals("no second refresh before stopRefresh", 1, refreshes);
		list.stopRefresh();
		// stopRefresh only ends the state; settling lets the header shrink back before the next
		// pull.
		TestSupport.settle(1);
		TestSupport.drag(list, 50, 20, 0, 130);
		assertEquals(2, refreshes);
		assertEquals(0, loads);
	}

	@Test
	public void pullUpLoadsMoreOnlyPastTheThreshold() throws Exception {
		XListView list = list();
		// the footer lifts by the finger's travel / 1.8 and loads past 50px
		TestSupport.drag(list, 50, 130, 0, -80);
		assertEquals(0, loads);
		TestSupport.drag(list, 50, 130, 0, -120);
		assertEquals(1, loads);
		list.stopLoadMore();
		// Once pull-load is disabled, even a drag past the threshold does not load.
		list.setPullLoadEnable(false);
		TestSupport.drag(list, 50, 130, 0, -120);
		assertEquals(1, loads);
		assertEquals(0, refreshes);
	}

	@Test
	public void sectionedAdapterMapsPositionsToSectionsAndItems() {
		final int[] sizes = { 2, 0, 3 };
		SectionedBaseAdapter adapter = new SectionedBaseAdapter() {
			@Override
			public Object getItem(int section, int position) {
				return section + "-" + position;
			}

			@Override
			public long getItemId(int section, int position) {
				return section * 10 + position;
			}

			@Override
			public int getSectionCount() {
				return sizes.length;
			}

			@Override
			public int getCountForSection(int section) {
				return sizes[section];
			}

			@Override
			public View getItemView(int section, int position, View convertView, ViewGroup parent) {
				TextView v = new TextView(parent.getContext());
				v.setText("item " + section + "-" + position);
				return v;
			}

			@Override
			public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
				TextView v = new TextView(parent.getContext());
				v.setText("header " + section);
				return v;
			}
		};
		// rows: h0, 0-0, 0-1, h1, h2, 2-0, 2-1, 2-2
		assertEquals(8, adapter.getCount());
		// Section 1 is empty yet still has its header, at row 3, right before section 2's header
		// at row 4.
		assertTrue(adapter.isSectionHeader(0) && adapter.isSectionHeader(3) && adapter.isSectionHeader(4));
		assertFalse(adapter.isSectionHeader(5));
		// Row 7 is the third item of section 2, so section 2 and position 2.
		assertEquals(2, adapter.getSectionForPosition(7));
		assertEquals(2, adapter.getPositionInSectionForPosition(7));
		assertEquals("0-1", adapter.getItem(2));
		// Header rows have no item, so getItem returns null for row 3.
		assertEquals(null, adapter.getItem(3));
		// Row 6 is section 2, position 1, so the id is 2 * 10 + 1 = 21.
		assertEquals(21, adapter.getItemId(6));
		assertEquals(adapter.getItemViewType(3), adapter.getItemViewType(4));
		assertTrue(adapter.getItemViewType(4) != adapter.getItemViewType(5));
		ViewGroup parent = new android.widget.FrameLayout(Robolectric.setupActivity(Activity.class));
		// getView sends header rows to getSectionHeaderView and item rows to getItemView.
		assertEquals("header 1", ((TextView) adapter.getView(3, null, parent)).getText());
		assertEquals("item 2-0", ((TextView) adapter.getView(5, null, parent)).getText());
	}
}
