/*
 * Shows a web page from the "WebBean" intent extra in the main WebView, and plays video in a
 * second WebView, full_video, in landscape. Page script calls the "androidjs" interface to set
 * fullUrl. A message on the handler then reveals the play button, and tapping it turns the screen
 * to landscape and loads fullUrl into full_video. Back presses unwind in order: browser history
 * first, then the video view (restoring portrait), then the activity. Sharing uses the page title
 * last reported to the chrome client.
 */
package cn.ixvanor.guangyulol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixvanor.guangyulol.util.LogUtil;
import cn.ixvanor.guangyulol.xz.R;

import com.jalvero.sharesdk.ShareUtil;

@SuppressLint("JavascriptInterface")
public class WebActivity extends Activity implements View.OnClickListener {
	private WebView mWebView;
	private WebView full_video;
	private RelativeLayout play_video;
	private xWebChromeClient xwebchromeclient;
	private FrameLayout videoview;
	private View xCustomView;
	/**
	 * Updated by onConfigurationChanged. It is true in portrait and false in landscape.
	 */
	private Boolean islandport = true;
	private Button videolandport;
	private WebBean mWebBean;
	private String fullUrl;
	private ImageView collect,share;
	private int type;
	/**
	 * The last title reported by the main WebView's chrome client, used as the share text. It is
	 * null until a title arrives.
	 */
	String titleContent;
	/**
	 * Built during construction, so it runs on the main thread. This lets the JavaScript
	 * interface, which WebView calls on another thread, change views safely by posting messages
	 * here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 120 :
					// obj holds the boxed type sent by getType. Only 1 shows the play button.
					if ((Integer) msg.obj == 1) {
						play_video.setVisibility(View.VISIBLE);
					}
					break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_fragment);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.back).setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect);
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		collect.setImageResource(R.drawable.collect);
		Intent intent = getIntent();
		mWebView = (WebView) findViewById(R.id.myWebView);
		full_video = (WebView) findViewById(R.id.full_video);
		videoview = (FrameLayout) findViewById(R.id.video_view);
		play_video = (RelativeLayout) findViewById(R.id.play_video);
		// The orientation is requested first, and the settings are applied again on every tap
		// before fullUrl is loaded.
		play_video.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				full_video.setVisibility(View.VISIBLE);
				webViewSetting(full_video);
				full_video.loadUrl(fullUrl);
			}
		});
		// If the extra is missing, nothing is loaded and the title stays as the layout sets it.
		mWebBean = (WebBean) intent.getSerializableExtra("WebBean");
		initwidget();
		if (mWebBean != null) {
			String title = mWebBean.title;
			if (title != null && !"".equals(title)) {
				title_name.setText(title);
				// The play button is shown for type 1 only when the title is also non-empty,
				// because this check is nested inside the title check.
				if (1 == mWebBean.type) {
					Log.e("dev", "type:" + mWebBean.type);
					play_video.setVisibility(View.VISIBLE);
				}
			}
			mWebView.loadUrl(mWebBean.url);
		}
	}

	/**
	 * Replaces fullUrl and loads it straight into full_video. It changes neither visibility nor
	 * orientation.
	 */
	public void loadJSUrl(String url) {
		fullUrl = url;
		full_video.loadUrl(fullUrl);
	}

	@SuppressWarnings("deprecation")
	private void initwidget() {
		webViewSetting(mWebView);
		// Page script reaches AndroidJSInterface as the global object androidjs, for example
		// androidjs.getType(url, 1).
		mWebView.addJavascriptInterface(new AndroidJSInterface(this),
				"androidjs");
		mWebView.setWebViewClient(new WebViewClient() {
			// Loads every link in this same WebView and returns true, so navigation never leaves
			// the activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String title = view.getTitle();
				view.loadUrl(url);
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
			}
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});
		WebChromeClient wvcc = new WebChromeClient() {

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				LogUtil.e("dev", "TITLE=" + title);
				titleContent = title;
			}
		};

		mWebView.setWebChromeClient(wvcc);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);
		// 2 and 1 are Configuration's landscape and portrait values. Any other orientation leaves
		// islandport unchanged.
		if (newConfig.orientation == 2) {
			Log.i("webview", "   现在是横屏1");
			islandport = false;
		} else if (newConfig.orientation == 1) {
			Log.i("webview", "   现在是竖屏1");
			islandport = true;
		}
	}

	public void onBackPressed() {
		// While the video view is visible, back never walks the page history. It hides the video,
		// restores portrait and loads about:blank so the video stops.
		if (mWebView != null && mWebView.canGoBack() && full_video.getVisibility() != View.VISIBLE) {
			mWebView.goBack();
		} else if (full_video.getVisibility() == View.VISIBLE) {
			full_video.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			full_video.loadUrl("about:blank");
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Handles full-screen custom views by hiding the main WebView and placing the view into
	 * videoview. Only one custom view is kept, tracked in xCustomView, and any further show
	 * request is dismissed at once through its own callback.
	 */
	public class xWebChromeClient extends WebChromeClient {
		public void onShowCustomView(View view,
				WebChromeClient.CustomViewCallback callback) {
			if (islandport == true) {
			} else {
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			mWebView.setVisibility(View.GONE);
			if (xCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				videoview.addView(view);
				xCustomView = view;
				xCustomViewCallback = callback;
				videoview.setVisibility(View.VISIBLE);
			}
		}

		public void onHideCustomView() {
			// Undoes onShowCustomView and tells WebView the view is gone through the callback
			// stored when it was shown.
			if (xCustomView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				xCustomView.setVisibility(View.GONE);
				videoview.removeView(xCustomView);
				xCustomView = null;
				videoview.setVisibility(View.GONE);
				xCustomViewCallback.onCustomViewHidden();
				mWebView.setVisibility(View.VISIBLE);
			}
		}

		public void onReceivedTitle(WebView view, String title) {
			setTitle(title);
		}
	}

	private WebChromeClient.CustomViewCallback xCustomViewCallback;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back :
				finish();
				break;
			case R.id.share:
				// The share text is titleContent and the link is the current bean's url.
				ShareUtil.Share(this, R.drawable.app, R.string.app_name, null, titleContent, mWebBean.url, "http://static.gamebox.example/5sha/lol/app/images/app.png"); 
				break;
		}
	}

	/**
	 * Applied to both WebViews so that the page and the video view share JavaScript, DOM storage
	 * and layout settings.
	 */
	public void webViewSetting(WebView wv) {
		WebSettings ws = wv.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		ws.setDomStorageEnabled(true);
	}

	// 下载的listener
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		}
	}

	/**
	 * Only type 1 stores the url and shows the play button. Other types change nothing.
	 */
	public void isShow(String videourl, int type) {
		if (type == 1) {
			fullUrl = videourl;
			play_video.setVisibility(View.VISIBLE);
		}
	}

	final class AndroidJSInterface {
		/**
		 * The context argument is not kept.
		 */
		public AndroidJSInterface(Context c) {
		}
		@JavascriptInterface
		public void openVideo(String videourl) {
			// Only records the url. It shows nothing, so playback waits for the play button.
			fullUrl = videourl;
			LogUtil.e("dev", "openVideo：" + type);
		}

		@JavascriptInterface
		public void getType(String videourl, int type) {
			fullUrl = videourl;
			Message msg = new Message();
			msg.obj = type;
			msg.what = 120;
			handler.sendMessage(msg);
			LogUtil.e("dev", "type：" + type);
			LogUtil.e("dev", "fullUrl：" + fullUrl);
			handler.sendEmptyMessage(121);
		}
	}
}
