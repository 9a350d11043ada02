/*
 * Gives every game screen the shared image loader with BaseFragment's icon and picture options. It
 * also obliges each screen to redraw its list when a download changes.
 */
package cn.ixvanor.guangyulol;

import android.support.v4.app.FragmentActivity;

import cn.ixvanor.guangyulol.fragment.BaseFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the game screens: the shared image loader and its options, and fixlist, through
 * which MyReceiver hands on the download broadcasts.
 */
public abstract class BaseActivity extends FragmentActivity implements
		BaseFragment.BackHandledInterface {
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Both fields refer to BaseFragment's shared static option objects.
	 */
	public DisplayImageOptions options1 = BaseFragment.ICONS;
	public DisplayImageOptions options2 = BaseFragment.PICTURES;

	/** A download of url changed to state; text is its label or "speed-percent-done-total". */
	public abstract void fixlist(String url, int state, String text);

	/**
	 * Does nothing here; a screen that needs to track its selected fragment overrides it.
	 */
	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
	}
}
