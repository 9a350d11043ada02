/*
 * Shows one page of four related games, taking items tag*4 through tag*4+3 of the list given at
 * construction, each as a thumbnail and a title. Tapping a thumbnail opens GameInfoActivity for
 * that game and finishes the current activity. Touching a thumbnail asks an ancestor view not to
 * intercept the gesture.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvanor.guangyulol.GameInfoActivity;
import cn.ixvanor.guangyulol.bean.Related;
import cn.ixvanor.guangyulol.bean.Related_Download;
import cn.ixvanor.guangyulol.xz.R;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class MyBottomFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Restored from and saved to the state bundle under "layID"; starts at -1.
	 */
	private int layID = -1;
	/**
	 * Page number; page 2 covers list items 8 to 11.
	 */
	private int tag = 0;
	ArrayList<Related_Download> arrayList;
	ArrayList<Related> relatedList;

	public MyBottomFragment() {
		// The list and page tag live on the instance only; retaining it keeps them across
		// configuration changes.
		setRetainInstance(true);
	}

	/**
	 * Does not chain to the no-arg constructor, so retain-instance is not set and arrayList stays
	 * null; onCreateView then returns null.
	 */
	public MyBottomFragment(FragmentManager fm, ArrayList<Related> relatedList) {
		this.relatedList = relatedList;
	}

	public MyBottomFragment(ArrayList<Related_Download> arrayList, int tag) {
		this();
		this.arrayList = arrayList;
		this.tag = tag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containerroot, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			layID = savedInstanceState.getInt("layID");
		}
		View container = null;
		// With a null or empty list, no layout is inflated and the method returns null.
		if (arrayList != null && arrayList.size() > 0) {
			container = (ViewGroup) inflater.inflate(getResources().getLayout(R.layout.fragment_item1), containerroot,
					false);
			ImageView image1 = (ImageView) container.findViewById(R.id.image1);
			ImageView image2 = (ImageView) container.findViewById(R.id.image2);
			ImageView image3 = (ImageView) container.findViewById(R.id.image3);
			ImageView image4 = (ImageView) container.findViewById(R.id.image4);
			image1.setOnClickListener(this);
			image2.setOnClickListener(this);
			image3.setOnClickListener(this);
			image4.setOnClickListener(this);
			image1.setOnTouchListener(this);
			image2.setOnTouchListener(this);
			image3.setOnTouchListener(this);
			image4.setOnTouchListener(this);
			TextView text1 = (TextView) container.findViewById(R.id.textView1);
			TextView text2 = (TextView) container.findViewById(R.id.textView2);
			TextView text3 = (TextView) container.findViewById(R.id.textView3);
			TextView text4 = (TextView) container.findViewById(R.id.textView4);
			// The list must hold at least tag*4+4 entries, or get throws
			// IndexOutOfBoundsException; tag 1 needs eight.
			text1.setText(arrayList.get(tag * 4 + 0).getTitle());
			text2.setText(arrayList.get(tag * 4 + 1).getTitle());
			text3.setText(arrayList.get(tag * 4 + 2).getTitle());
			text4.setText(arrayList.get(tag * 4 + 3).getTitle());
			imageLoader.displayImage(arrayList.get(tag * 4 + 0).getThumb(), image1, options1);
			imageLoader.displayImage(arrayList.get(tag * 4 + 1).getThumb(), image2, options1);
			imageLoader.displayImage(arrayList.get(tag * 4 + 2).getThumb(), image3, options1);
			imageLoader.displayImage(arrayList.get(tag * 4 + 3).getThumb(), image4, options1);
		}
		return container;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layID", layID);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Has no body, so download updates have no effect on this page.
	 */
	@Override
	public void fixlist(String url, int state, String speed) {

	}

	@Override
	public void onClick(View v) {
		if (arrayList != null && arrayList.size() > 0) {
			Intent intent = new Intent();
			// Only the four thumbnails are registered with this listener; each maps to its slot
			// tag*4+0 through tag*4+3.
			switch (v.getId()) {
			case R.id.image1:
				intent.putExtra("gameid", arrayList.get(tag * 4 + 0).getId());
				break;
			case R.id.image2:
				intent.putExtra("gameid", arrayList.get(tag * 4 + 1).getId());
				break;
			case R.id.image3:
				intent.putExtra("gameid", arrayList.get(tag * 4 + 2).getId());
				break;
			case R.id.image4:
				intent.putExtra("gameid", arrayList.get(tag * 4 + 3).getId());
				break;
			}
			intent.setClass(getActivity(), GameInfoActivity.class);
			startActivity(intent);
			// The current activity is finished after launching, so the new game page replaces it
			// instead of stacking on top.
			getActivity().finish();
		}
	}

	/**
	 * The request goes two levels above this fragment's root view. Returning false lets the event
	 * continue to the click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		((ViewGroup) getView().getParent().getParent()).requestDisallowInterceptTouchEvent(true);
		return false;
	}

}
