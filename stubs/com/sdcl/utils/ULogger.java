// Stand-in for the sdcl utility library: error log.
package com.sdcl.utils;

import android.util.Log;

public class ULogger {
	public static void e(String msg) {
		Log.e("ULogger", String.valueOf(msg));
	}
}
