/*
 * Shows the page from the "WebBean" intent extra in a WebView that keeps all navigation inside
 * itself. For full-screen video, the chrome client swaps the WebView out of its parent for the
 * custom view, then swaps it back when the view is hidden. The share button posts a fixed
 * promotional text and link.
 */
package cn.ixvanor.guangyulol;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixvanor.guangyulol.xz.R;

import com.jalvero.sharesdk.ShareUtil;

public class WebActivity2 extends Activity implements View.OnClickListener{
	private WebView mWebView;
	private ImageView collect,share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_fragment);
		mWebView = (WebView) findViewById(R.id.WebView);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.back).setOnClickListener(this);
		collect = (ImageView) findViewById(R.id.collect);
		share = (ImageView) findViewById(R.id.share);
		share.setOnClickListener(this);
		collect.setImageResource(R.drawable.collect);
		Intent intent = getIntent();
		WebSettings s = mWebView.getSettings();
		s.setBuiltInZoomControls(true);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		s.setSaveFormData(true);
		s.setJavaScriptEnabled(true);
		s.setAllowFileAccess(true);
		s.setSupportZoom(false);
		s.setBuiltInZoomControls(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setDomStorageEnabled(true);
		// -1 is opaque white as an ARGB colour int.
		mWebView.setBackgroundColor(-1);
		mWebView.setWebViewClient(new WebViewClient() { 
			 // Loading the url here and returning true keeps every link inside this WebView.
			 public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String title = view.getTitle();
				view.loadUrl(url);
				return true;
	         }
	         public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = view.getTitle();
			    Log.e("webview", "-------------------webview finish----------url is:"+url);
			}
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.e("webview", "-------------------onReceivedError-----");
			}
			 @Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
				Log.e("webview", "-------------------onReceivedSslError-----");
			}
		});
		// If the bean is missing, the WebView stays blank and the title keeps its layout text.
		WebBean mWebBean = (WebBean) intent.getSerializableExtra("WebBean");
		if (mWebBean != null) {
			String title = mWebBean.title;
			if (title != null && !"".equals(title)) {
				title_name.setText(title);
			}
			mWebView.loadUrl(mWebBean.url);
		}
		// mChromeClient is a field initialiser, so it already exists here even though its
		// declaration comes later.
		mWebView.setWebChromeClient(mChromeClient);
	}

	/**
	 * myView and myCallback hold the shown custom view and its callback between the show and hide
	 * calls. Both are null when nothing is shown.
	 */
	private WebChromeClient mChromeClient = new WebChromeClient() {
		private View myView = null;
		private WebChromeClient.CustomViewCallback myCallback = null;
		
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// if a custom view is already shown, hide it instead
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			
			// The custom view takes the WebView's place in the same parent. addView without an
			// index appends it at the end of the parent's children.
			long currid = Thread.currentThread().getId();
			ViewGroup parent = (ViewGroup)mWebView.getParent();
			String name = parent.getClass().getName();
			parent.removeView(mWebView);
			
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		public void onHideCustomView() {
			long currid = Thread.currentThread().getId();
			// The callback is told first, then the WebView goes back into the parent the custom
			// view was in, appended at the end. Nothing happens if no view was stored.
			if (myView != null) {
				if (myCallback != null) {
					myCallback.onCustomViewHidden();
					myCallback = null;
				}
				
				ViewGroup parent = (ViewGroup)myView.getParent();
				parent.removeView(myView);
				parent.addView(mWebView);
				myView = null;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.share:
				// The text, link and image are fixed and do not depend on the page being shown.
				ShareUtil.Share(this, R.drawable.app, R.string.app_name, getString(R.string.app_name), "哇~几世姻缘让我终于找到了你「乐玩游戏盒」最靠谱的游戏推荐平台，小编摸着良心带给你最真实的快乐，吾已亲身体验，汝不下一个看看？官方下载地址：http://m.gamebox.example/app.html", "http://m.gamebox.example/app.html", "http://sj.gamebox.example/uploads/20140716/n8s9hzVrevldYJ.png");
				break;
		default:
			break;
		}
	}	
}
