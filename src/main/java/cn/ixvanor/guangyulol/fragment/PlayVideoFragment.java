/*
 * Shows a single fixed video page in a WebView, with wide-viewport and overview mode turned on so
 * the page is zoomed out to fit the screen width.
 */
package cn.ixvanor.guangyulol.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.ixvanor.guangyulol.xz.R;

/**
 *视频播放
 * 
 */
public class PlayVideoFragment extends BaseFragment {
	
	@Override
	public boolean onBackPressed() {
		
		return false;
	}

	    @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
	    	View view = inflater.inflate(R.layout.play_video_fragment, null);
	    	WebView video = (WebView) view.findViewById(R.id.video);
	    	WebSettings settings = video.getSettings();
	    	// Used together with overview mode, a page wider than the view is scaled down to the
	    	// view's width instead of opening zoomed in.
	    	settings.setUseWideViewPort(true);
	    	settings.setLoadWithOverviewMode(true);
			
			video.loadUrl("http://lol.portal.example/video/jieshuo/show-2-18889-1-0.html");
			return view;
		}

	@Override
	public void fixlist(String url, int state, String speed) {

	}
}
