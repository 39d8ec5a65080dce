// Stand-in for the chat SDK's helper: holds the settings model and pushes it into the chat options.
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKModel;

public class HXSDKHelper {
	protected static HXSDKHelper me;
	protected DemoHXSDKModel model;

	public static HXSDKHelper getInstance() { return DemoHXSDKHelper.getInstance(); }

	public DemoHXSDKModel getModel() { return model; }

	/**
	 * Unlike the chat SDK's helper, this onInit does not start the chat client; it only builds the
	 * settings model and applies the four notification options.
	 */
	public void onInit(Context context) {
		model = new DemoHXSDKModel(context.getApplicationContext());
		EMChatOptions o = EMChatManager.getInstance().getChatOptions();
		o.setNoticeBySound(model.getSettingMsgSound());
		o.setUseSpeaker(model.getSettingMsgSpeaker());
		o.setNotificationEnable(model.getSettingMsgNotification());
		o.setNoticedByVibrate(model.getSettingMsgVibrate());
		EMChatManager.getInstance().setChatOptions(o);
	}
}
