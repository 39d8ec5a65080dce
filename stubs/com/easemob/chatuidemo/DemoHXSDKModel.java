// Stand-in for the chat SDK's app model: the four notification settings kept in SharedPreferences.
package com.easemob.chatuidemo;

import android.content.Context;
import android.content.SharedPreferences;

public class DemoHXSDKModel {
	private final SharedPreferences sp;

	public DemoHXSDKModel(Context context) {
		sp = context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE);
	}

	private boolean get(String k) { return sp.getBoolean(k, true); }
	private void set(String k, boolean v) { sp.edit().putBoolean(k, v).apply(); }

	public boolean getSettingMsgSound() { return get("msg_sound"); }
	public void setSettingMsgSound(boolean v) { set("msg_sound", v); }
	public boolean getSettingMsgSpeaker() { return get("msg_speaker"); }
	public void setSettingMsgSpeaker(boolean v) { set("msg_speaker", v); }
	public boolean getSettingMsgNotification() { return get("msg_notification"); }
	public void setSettingMsgNotification(boolean v) { set("msg_notification", v); }
	public boolean getSettingMsgVibrate() { return get("msg_vibrate"); }
	public void setSettingMsgVibrate(boolean v) { set("msg_vibrate", v); }
}
