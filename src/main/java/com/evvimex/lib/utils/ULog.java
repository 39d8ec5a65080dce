/*
 * Logs an error message under the fixed tag ULog.
 */
package com.evvimex.lib.utils;

import android.util.Log;

public class ULog {
	public static void e(String msg) {
		Log.e("ULog", msg);
	}
}
