/*
 * Sets up a title bar included in an activity's layout. IniTitle sets the title text, makes the
 * back image visible so that it finishes the activity, and shows the right-hand search image only
 * when a listener is given. The layout must contain the title views used here.
 */
package com.evvimex.lib.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.evvimex.lib.R;

public class TitleUtils {
	/** 标题栏：返回键关闭页面，listener 不为空时显示右侧图标 */
	public static void IniTitle(final Activity activity, String title, View.OnClickListener listener) {
		((TextView) activity.findViewById(R.id.az_title_include_txt)).setText(title);
		setBack(activity, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		View search = activity.findViewById(R.id.az_title_include_search_img);
		// The listener is set even when it is null, which replaces any earlier click handler
		// before the image is hidden.
		search.setOnClickListener(listener);
		setSearchImgVisible(activity, listener != null);
	}

	public static void setSearchImgVisible(Activity activity, boolean visible) {
		activity.findViewById(R.id.az_title_include_search_img).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public static void setBack(Activity activity, View.OnClickListener listener) {
		View back = activity.findViewById(R.id.az_title_include_back_img);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(listener);
	}
}
