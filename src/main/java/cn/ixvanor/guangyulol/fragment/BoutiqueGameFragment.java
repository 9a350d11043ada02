/*
 * Hosts a web page in mWebView, with a second WebView, full_video, for landscape video playback.
 * Scripts on the page call the androidjs bridge to report a video url and type. Type 1 posts code
 * 120 to the handler, which shows the play button. Tapping it switches the activity to landscape,
 * applies the shared settings to full_video and loads the stored url. xWebChromeClient swaps HTML5
 * fullscreen views into videoview. Downloads are handed to ACTION_VIEW, and onDestroyView returns
 * the screen to portrait.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

@SuppressLint({ "JavascriptInterface", "ValidFragment" })
public class BoutiqueGameFragment extends BaseFragment implements View.OnClickListener{
	private String fullUrl;//全屏地址
    private WebView mWebView;//手机浏览器
    private WebView full_video;//手机全屏播放
    private Boolean islandport = true;
    private int type;
    private xWebChromeClient xwebchromeclient;
    private View xCustomView;
    private FrameLayout videoview;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private ImageView collect;
    private ImageView share;
    private RelativeLayout play_video;
    private Button videolandport;
	String url;
	String name;
	String titleContent;
	public BoutiqueGameFragment(String url, String name) {
		this.url = url;
		this.name = name;
	}
	
	   @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   View view = inflater.inflate(R.layout.web_fragment, null);
		   TextView tv = (TextView) view.findViewById(R.id.title_name);
		   tv.setText(name);
		   view.findViewById(R.id.back).setOnClickListener(this);
		   collect = (ImageView) view.findViewById(R.id.collect);
		   share = (ImageView) view.findViewById(R.id.share);
		   share.setOnClickListener(this);
		   collect.setImageResource(R.drawable.collect);
           activity.getIntent();
	       mWebView = (WebView) view.findViewById(R.id.myWebView);     
	       full_video = (WebView) view.findViewById(R.id.full_video);
           this.videoview = (FrameLayout) view.findViewById(R.id.video_view);
           play_video = (RelativeLayout) view.findViewById(R.id.play_video);
           play_video.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Orientation value 0 is SCREEN_ORIENTATION_LANDSCAPE, the same value
				 // onDestroyView checks before restoring portrait.
				 activity.setRequestedOrientation(0);    	
			     full_video.setVisibility(View.VISIBLE);
			     // full_video gets its settings only here, on the first play tap, and again on
			     // each later tap. fullUrl is null until the page or isShow has supplied one.
			     webViewSetting(full_video);
			     full_video.loadUrl(fullUrl);
			}
		});
           // The clients and JS bridge must be attached before the first loadUrl so the initial
           // page can reach androidjs and its title is captured.
           initwidget();
           mWebView.loadUrl(url);
	     return view;
	   }
	   /**
	    * 加载JS视频
	    * @param url
	    */
	   public void loadJSUrl(String url){
		   // Loads straight into full_video without changing orientation or visibility, so the
		   // caller must show the view itself.
		   this.fullUrl = url; 
           full_video.loadUrl(fullUrl);
	   }
        
	    @SuppressLint("SetJavaScriptEnabled")
	    private void initwidget() {
	        webViewSetting(mWebView);
	        // Pages loaded in mWebView see the bridge as window.androidjs. From API 17 on, only
	        // its @JavascriptInterface methods can be called.
	        mWebView.addJavascriptInterface(new AndroidJSInterface(activity),"androidjs");
	        mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	                view.getTitle();
	                view.loadUrl(url);
	                return true;
	            }

	            @Override
	            public void onPageFinished(WebView view, String url) {
	                super.onPageFinished(view, url);   
	                view.getTitle();
	            }
	            
	            
	            @Override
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
	        
	        // The received title is kept in titleContent, which the share button sends; it is null
	        // until a page reports one.
	        WebChromeClient wvcc = new WebChromeClient() {
	            @Override
	            public void onReceivedTitle(WebView view, String title) {
	                super.onReceivedTitle(view, title);
	                LogUtil.e("bai", "TITLE="+title);
	                titleContent = title;
	            }
	        };
	        
	        mWebView.setWebChromeClient(wvcc);
	        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	    }
	    
	    @Override
	    public void onDestroyView() {
	        // The play button turns the screen to landscape; leaving turns it back.
	        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
	        super.onDestroyView();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	    
	    @Override
		public boolean onBackPressed() {
			getFragmentManager().beginTransaction().remove(this).commit();
			return true;
		}

		@Override
		public void onClick(View v) {
			// Back removes the fragment, the same as onBackPressed. Share sends the current title
			// and the url the fragment was opened with, not the page the user has since navigated
			// to.
			switch (v.getId()) {
			case R.id.back:
				getFragmentManager().beginTransaction().remove(this).commit();
				break;
			case R.id.share:
				ShareUtil.Share(activity, R.drawable.app, R.string.app_name, null, titleContent, url, "http://share.example/uploads/20140716/n8s9hzVrevldYJ.png");
			    break;
			}
		}

	    /**
	     * 设置网页属性
	     */
	    @SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	    public void webViewSetting(WebView wv) {
	        WebSettings ws = wv.getSettings();
	        ws.setBuiltInZoomControls(true);//显示放大缩小
	        ws.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );     // 排版使用的算法  
	        ws.setUseWideViewPort(true);//自适应
	        ws.setLoadWithOverviewMode(true);//自适应
	        ws.setSaveFormData(true);//保存数据form
	        ws.setJavaScriptEnabled(true);//设置支持JavaScript
	        ws.setAllowFileAccess(true);// 设置允许访问文件数据
	        ws.setSupportZoom(false);  //设置是否支持缩放
	        ws.setBuiltInZoomControls(true) ;//设置显示缩放按钮
	        ws.setJavaScriptCanOpenWindowsAutomatically(true);  //允许JS自动打开窗口
	        ws.setGeolocationDatabasePath( "/data/data/org.itri.html5webview/databases/");//地理定位
	        ws.setDomStorageEnabled(true);//开启webstorage
	    }
	    
	    // Only type 1 stores the url and shows the button; other types leave both unchanged and
	    // never hide it.
	    public void isShow(String videourl,int type){
	    	if(type==1){
	    		this.fullUrl=videourl;
	    		play_video.setVisibility(View.VISIBLE);
	    	}
	    }
	    // Bridge methods run on WebView's background thread, so the play button is shown here on
	    // the handler's thread. The type arrives boxed in msg.obj and is parsed back from its
	    // string form.
	    private Handler handler = new Handler(){
	    	public void handleMessage(android.os.Message msg) 
	    	  {
	    	    switch (msg.what)
	    	    {
	    	      case 120:
	    	    	int type=Integer.parseInt((msg.obj.toString()));
	    	    	if(type==1){
	    	             play_video.setVisibility(View.VISIBLE);
	    	    	}
	    	    }
	    	  }
	    };
	    
	    // js通信接口
	    final class AndroidJSInterface {
	        public AndroidJSInterface(Context context){
	        	
	        }
	        @JavascriptInterface
	        public void openVideo(final String videourl){
		         // Only stores the url; it shows nothing, so playback waits for a play tap with
		         // the button already visible.
		         fullUrl=videourl;
	         }
	        @JavascriptInterface
	        public void getType(final String videourl,final int type){
	         // fullUrl is written here on the bridge thread and read later on the main thread when
	         // play is tapped.
	         fullUrl=videourl;
	         Message msg = new Message();
	         msg.obj=type;
	         msg.what=120;
	         handler.sendMessage(msg);
	         LogUtil.e("bai", "type："+type);
	         }
	  } 
      // 声明下载监听器
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) { 
            // 创建关于网页下载功能的Intent组件
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // 激活Intent组件
            startActivity(intent);
        }         
    }

    
	// Handles HTML5 fullscreen video by moving the page's custom view into videoview and hiding
	// mWebView. onShowCustomView rejects a second view while one is shown by calling its
	// callback's onCustomViewHidden. onHideCustomView reverses the steps and tells the stored
	// callback the view is gone.
	public class xWebChromeClient extends WebChromeClient {
	
	@Override 
	public void onReceivedTitle(WebView view, String title) {
	}
	
	// 当WebChromeClient被告知某个项目已经退出全屏幕的时候来调用此方法
	public void onHideCustomView() {  
		
		// Does nothing when no custom view is attached, so repeated hide calls are harmless.
		if(xCustomView!=null){
	      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  xCustomView.setVisibility(View.GONE);
		  videoview.removeView(xCustomView);
		  xCustomView = null;
		  videoview.setVisibility(View.GONE);
		  xCustomViewCallback.onCustomViewHidden();
		  mWebView.setVisibility(View.VISIBLE);
}
}
	
	// 视频播放时的回调函数
	public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// islandport starts true and is not reassigned here, so showing a custom view switches to
		// landscape.
		if(islandport){
	      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		  mWebView.setVisibility(View.GONE);
		  if(xCustomView != null){
		  callback.onCustomViewHidden();
		}
		  else {
		  videoview.addView(view);
		  xCustomView = view;
		  xCustomViewCallback = callback;
		  videoview.setVisibility(View.VISIBLE);
		  }
    }
 }
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}
}
