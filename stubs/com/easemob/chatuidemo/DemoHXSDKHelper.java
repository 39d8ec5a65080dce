// Stand-in for the chat SDK's app helper: the single helper instance and chat logout.
package com.easemob.chatuidemo;

import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper extends HXSDKHelper {
	public static synchronized DemoHXSDKHelper getInstance() {
		if (me == null) me = new DemoHXSDKHelper();
		return (DemoHXSDKHelper) me;
	}

	public void logout(boolean unbind, EMCallBack cb) {
		EMChatManager.getInstance().logout();
		if (cb != null) cb.onSuccess();
	}
}
