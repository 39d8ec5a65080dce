// Stand-in for the sdcl utility library: shows a short toast.
package com.sdcl.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static void getToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
