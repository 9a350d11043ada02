package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

/**
 * Stand-in for the Umeng feedback SDK, which cannot be had here: sync does nothing, and the
 * feedback screen is a plain dialog whose text goes nowhere.
 */
public class FeedbackAgent {

	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void sync() {
	}

	/**
	 * Umeng's SDK opens its own feedback activity, not a dialog.
	 */
	public void startFeedbackActivity() {
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(new EditText(context))
				.setPositiveButton("发送", null).setNegativeButton("取消", null).show();
	}
}
