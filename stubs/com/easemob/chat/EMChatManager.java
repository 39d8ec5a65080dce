// Stand-in for the chat SDK: in-memory chat client; receive(type, arg) stands for its network.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	public static final int CONFLICT = 1, REMOVED = 2, NETWORK = 3;
	private static final EMChatManager instance = new EMChatManager();
	private EMChatOptions options = new EMChatOptions();
	private final List<EMChatListener> listeners = new CopyOnWriteArrayList<>();
	private final List<String> groups = new CopyOnWriteArrayList<>();
	private volatile boolean loggedIn;
	private volatile int unread;

	public static EMChatManager getInstance() { return instance; }
	public EMChatOptions getChatOptions() { return options; }
	public void setChatOptions(EMChatOptions o) { options = o; }

	/**
	 * Any non-empty name and password succeed, and the callback runs at once on the caller's
	 * thread; the real client checks them with the chat server asynchronously.
	 */
	public void login(String name, String pwd, EMCallBack cb) {
		if (name == null || name.isEmpty() || pwd == null || pwd.isEmpty()) {
			cb.onError(-1, "empty user name or password");
			return;
		}
		loggedIn = true;
		cb.onSuccess();
		for (EMChatListener l : listeners) l.onConnected();
	}

	public void logout() {
		loggedIn = false;
		unread = 0;
	}

	public int getUnreadMsgsCount() { return unread; }
	public void markAllConversationsAsRead() { unread = 0; }
	public List<String> getGroupNames() { return new ArrayList<>(groups); }
	public void addChatListener(EMChatListener l) { if (!listeners.contains(l)) listeners.add(l); }
	public void removeChatListener(EMChatListener l) { listeners.remove(l); }

	/** The network input: "message" (arg text), "conflict", "removed", "disconnect", "group" (arg group name). */
	public void receive(String type, String arg) {
		if ("group".equals(type)) {
			if (!groups.contains(arg)) groups.add(arg);
			for (EMChatListener l : listeners) l.onGroupChanged();
			return;
		}
		if (!loggedIn) return;
		if ("message".equals(type)) {
			unread++;
			for (EMChatListener l : listeners) l.onNewMessage(arg);
		} else if ("conflict".equals(type) || "removed".equals(type) || "disconnect".equals(type)) {
			int code = "conflict".equals(type) ? CONFLICT : "removed".equals(type) ? REMOVED : NETWORK;
			for (EMChatListener l : listeners) l.onDisconnected(code);
		}
	}
}
