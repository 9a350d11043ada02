/*
 * Gives the app's fragments a shared base. It keeps the host activity from onAttach and tells a
 * BackHandledInterface host which fragment is current on every onStart. It clears that choice when
 * the fragment's view is torn down during removal, and it holds the image loader with two display
 * option sets. Subclasses must answer Back and download-state changes, and they can open a page in
 * WebActivity through setbundle, which needs the fragment attached so that activity is set.
 */
package cn.ixvanor.guangyulol.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;

import cn.ixvanor.guangyulol.WebActivity;
import cn.ixvanor.guangyulol.WebBean;
import cn.ixvanor.guangyulol.xz.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the app's fragments. Once started, a fragment registers with a host that implements
 * BackHandledInterface, which then offers it the Back key first.
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Implemented by a host activity that routes Back to whichever fragment registered last; a
	 * null argument means no fragment is selected.
	 */
	public interface BackHandledInterface {
		void setSelectedFragment(BaseFragment selectedFragment);
	}

	/** The host activity, set when the fragment is attached. */
	public Activity activity;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/** Icons: the loading picture until the image arrives, net_slow when it fails. */
	public static final DisplayImageOptions ICONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.loding).showImageOnFail(R.drawable.net_slow)
			.cacheInMemory(true).cacheOnDisc(true).build();
	/** Large pictures: as ICONS, decoded with less memory. */
	public static final DisplayImageOptions PICTURES = new DisplayImageOptions.Builder()
			.cloneFrom(ICONS).bitmapConfig(Bitmap.Config.RGB_565).build();
	/**
	 * Instance aliases of the shared option sets, so reassigning one affects only this fragment.
	 */
	public DisplayImageOptions options1 = ICONS;
	public DisplayImageOptions options2 = PICTURES;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Every start registers again, so when several fragments start, the one started last is
		// the one offered Back.
		if (getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A removed fragment is no longer offered Back.
		if (isRemoving() && getActivity() instanceof BackHandledInterface) {
			((BackHandledInterface) getActivity()).setSelectedFragment(null);
		}
	}

	/** Back while this fragment is selected; true when it was handled here. */
	public abstract boolean onBackPressed();

	/** A download of url changed to state; text is its label or "speed-percent-done-total". */
	public abstract void fixlist(String url, int state, String text);

	/** Opens url in WebActivity with the given type and title. */
	public void setbundle(String url, int type, String title) {
		// Uses activity, which is set only in onAttach; before that, this method throws
		// NullPointerException.
		WebBean webBean = new WebBean();
		webBean.url = url;
		webBean.type = type;
		webBean.title = title;
		Intent intent = new Intent(activity, WebActivity.class);
		// The bean travels as an extra under the key "WebBean", and the receiving side must read
		// that same key.
		intent.putExtra("WebBean", webBean);
		activity.startActivity(intent);
	}
}
