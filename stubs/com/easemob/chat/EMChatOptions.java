// Stand-in for the chat SDK: notification options of the chat client.
package com.easemob.chat;

public class EMChatOptions {
	private boolean sound = true, speaker = true, notification = true, vibrate = true;

	public void setNoticeBySound(boolean b) { sound = b; }
	public void setUseSpeaker(boolean b) { speaker = b; }
	public void setNotificationEnable(boolean b) { notification = b; }
	public void setNoticedByVibrate(boolean b) { vibrate = b; }
}
