package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.ixvanor.guangyulol.xz.R;

@SuppressLint("ValidFragment")
public class WebFragment extends BaseFragment {

	public String title;
	public WebFragment(){
	}
	public WebFragment(String title){
		
		this.title=title;
		// kept in the arguments too, which a recreated fragment gets back
		Bundle args = new Bundle();
		args.putString("title", title);
		setArguments(args);
	}

	public static WebFragment mWebFragment;
	
	/**
	 * One shared instance: the title from the first call stays, and later titles are ignored.
	 */
	public static WebFragment getInstance(String title){
		if(mWebFragment==null){
			mWebFragment=new WebFragment(title);
			
		}
		return mWebFragment;
	}
	
	private View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title comes from the arguments when there are any. Only this title inflates its own
		// layout; any other title uses BaseFragment's view.
		if (getArguments() != null) {
			title = getArguments().getString("title");
		}
		if(title.equals("关于我们")){
			view = inflater.inflate(R.layout.web_fragment, null);
			((TextView)view.findViewById(R.id.title_name)).setText("关于我们");
		}else{
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		return view;
	}
	@Override
	public boolean onBackPressed() {
		return false;
	}
	@Override
	public void fixlist(String url, int state, String speed) {
		
	}
}
