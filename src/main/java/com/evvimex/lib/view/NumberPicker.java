/*
 * Subclasses the platform NumberPicker with only the constructor used when it is inflated from
 * layout XML.
 */
package com.evvimex.lib.view;

import android.content.Context;
import android.util.AttributeSet;

public class NumberPicker extends android.widget.NumberPicker {
	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
