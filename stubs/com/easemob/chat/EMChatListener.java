// Stand-in for the chat SDK: listener for chat events (on the thread calling EMChatManager.receive).
package com.easemob.chat;

public interface EMChatListener {
	void onNewMessage(String text);

	void onDisconnected(int error);

	void onConnected();

	void onGroupChanged();
}
