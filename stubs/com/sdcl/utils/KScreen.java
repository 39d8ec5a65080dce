// Stand-in for the sdcl utility library: screen size (set by the application) and dp to px.
package com.sdcl.utils;

import android.content.Context;
import android.graphics.Point;

public class KScreen {
	public static Point screenSize = new Point();

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
