/*
 * Builds the profile screen: a round-cornered avatar plus five tappable views, with the fragment
 * itself as their shared click listener. Three taps start activities, one opens the feedback
 * screen of the Umeng feedback library, and one stacks a MyViewFragment over the content
 * container.
 */
package cn.ixvanor.guangyulol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixvanor.guangyulol.AddCaredActivity;
import cn.ixvanor.guangyulol.GameActivity;
import cn.ixvanor.guangyulol.ManageActivity;
import cn.ixvanor.guangyulol.util.ImageTools;
import cn.ixvanor.guangyulol.xz.R;

import com.umeng.fb.FeedbackAgent;

@SuppressLint("ValidFragment")
public class MineFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * One cached fragment for the whole process: getInstance builds it on the first call and
	 * returns that same object on every later call.
	 */
	private  static MineFragment instance=null;
	public  static final MineFragment  getInstance() { 
		if (instance==null)
		{
			instance=new MineFragment();
			return instance;
		}
		else
		{
			return instance;	
		}		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from the container are not applied; the
		// container argument is left unused.
		ViewGroup v = (ViewGroup)inflater.inflate(R.layout.mine_fragment, null);
		v.findViewById(R.id.tag_1).setOnClickListener(this);
		v.findViewById(R.id.tag_3).setOnClickListener(this);
		v.findViewById(R.id.tag_4).setOnClickListener(this);
		v.findViewById(R.id.tag_5).setOnClickListener(this);
		v.findViewById(R.id.title_game).setOnClickListener(this);
		
		ImageView head = (ImageView)v.findViewById(R.id.head);
		// The bundled head drawable is decoded and passed through ImageTools.toRoundCorner on each
		// view creation before it is shown.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.head);
		Bitmap output = ImageTools.toRoundCorner(bitmap);
		head.setImageBitmap(output);
		return v;
	}

	

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}



	@Override
	public void fixlist(String items, int id, String path) {
		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The branches must each return, because any id that falls past them reaches the fragment
		// transaction below.
		if(v.getId()==R.id.tag_3)
		{
			Intent i = new Intent();
			i.setClass(getActivity(), ManageActivity.class);
			startActivity(i);
			return;
		}
		if(v.getId()==R.id.title_game)
		{
			Intent i = new Intent();
			i.setClass(getActivity(), GameActivity.class);
			startActivity(i);
			return;
		}
		// Of the five registered views, only tag_5 falls through to the transaction, with tatus 5;
		// the 0 default covers any other id routed here.
		int tatus = 0;
		switch (v.getId()) {
		case  R.id.tag_1:
			// Started through the activity field this class inherits rather than getActivity(),
			// unlike the other launches here.
			Intent intent = new Intent(activity, AddCaredActivity.class);
			activity.startActivity(intent);
			return ;
		case R.id.tag_4:
			FeedbackAgent agent = new FeedbackAgent(getActivity());
			agent.startFeedbackActivity();
			return ;
		case R.id.tag_5:
			tatus = 5;
			break;
		default:
			break;
		}
		// The new fragment is added over R.id.content rather than replacing it, and goes on the
		// back stack so Back pops it off again.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.add(R.id.content, MyViewFragment.getInstance(tatus));
		ft.addToBackStack(null);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.commit();
	}
}
