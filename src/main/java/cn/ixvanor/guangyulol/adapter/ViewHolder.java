/*
 * A plain holder of public references to one row's widgets (progress bar, texts, install button,
 * rating bar, check box, image and two layouts), with no logic, so callers set and read each field
 * directly.
 */
package cn.ixvanor.guangyulol.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ViewHolder {
	public ProgressBar progressBar;
	public TextView content;
	public Button install;
	public TextView size;
	public RatingBar score;
	public TextView ranking;
	public CheckBox checkBox;
	public ImageView image;
	public TextView name;
	public LinearLayout linear;
	public RelativeLayout root;
	
}
