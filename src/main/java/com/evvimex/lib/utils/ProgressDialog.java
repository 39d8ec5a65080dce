/*
 * A platform progress dialog preset with a please-wait message.
 */
package com.evvimex.lib.utils;

import android.content.Context;

public class ProgressDialog extends android.app.ProgressDialog {
	public ProgressDialog(Context context) {
		super(context);
		setMessage("请稍候...");
	}
}
