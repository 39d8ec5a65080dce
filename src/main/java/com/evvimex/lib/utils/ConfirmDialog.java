/*
 * An AlertDialog with a message and two buttons. Their clicks go to a ClickListenerInterface set
 * through setClicklistener after construction: the positive button calls doConfirm and the
 * negative button calls doCancel.
 */
package com.evvimex.lib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ConfirmDialog extends AlertDialog {
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		public void doConfirm();

		public void doCancel();
	}

	public ConfirmDialog(Context context, String msg, String confirm, String cancel) {
		super(context);
		setMessage(msg);
		setButton(BUTTON_POSITIVE, confirm, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is read at click time, so it can be set at any point before the
				// user taps.
				clickListenerInterface.doConfirm();
			}
		});
		setButton(BUTTON_NEGATIVE, cancel, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clickListenerInterface.doCancel();
			}
		});
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}
}
