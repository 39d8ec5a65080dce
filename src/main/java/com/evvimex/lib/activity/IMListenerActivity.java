/*
 * Base class for screens that react to chat events. It registers with EMChatManager from onCreate
 * until onDestroy and routes each callback to an abstract hook, which the subclass implements to
 * update its labels and list. Unread counts are also refreshed on every resume.
 */
package com.evvimex.lib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.easemob.chat.EMChatListener;
import com.easemob.chat.EMChatManager;

/** 聊天事件：新消息、连接状态、被挤下线、帐号被删除、群组变化 */
public abstract class IMListenerActivity extends BaseActivity implements EMChatListener {
	protected boolean isConflict;
	protected boolean isCurrentAccountRemoved;

	protected abstract void refreshListview();

	protected abstract void otherLogined();

	protected abstract void accountRemoved();

	protected abstract void updateErrorLable(String st1, String st2);

	protected abstract void updateErrorLable();

	protected abstract void updateUnreadLabel();

	protected abstract void updateUnreadAddressLable();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EMChatManager.getInstance().addChatListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	@Override
	protected void onDestroy() {
		// Removing the listener before super.onDestroy stops callbacks from arriving at a
		// destroyed screen.
		EMChatManager.getInstance().removeChatListener(this);
		super.onDestroy();
	}

	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	@Override
	public void onNewMessage(String text) {
		updateUnreadLabel();
		refreshListview();
	}

	@Override
	public void onConnected() {
		updateErrorLable();
	}

	@Override
	public void onGroupChanged() {
		updateUnreadAddressLable();
	}

	@Override
	public void onDisconnected(int error) {
		// The two flags checked below are not set anywhere in this class, so the subclass decides
		// whether the dialog appears.
		if (error == EMChatManager.CONFLICT) {
			otherLogined();
		} else if (error == EMChatManager.REMOVED) {
			accountRemoved();
		} else {
			updateErrorLable("无法连接聊天服务器", "当前网络不可用，请检查网络设置");
		}
		if (isConflict || isCurrentAccountRemoved) {
			// The dialog cannot be cancelled, so OK is the only way on. It logs out to the login
			// screen and closes this one.
			new AlertDialog.Builder(this).setMessage(isConflict ? "帐号已在其他设备登录" : "此帐号已被移除").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							logout();
							finish();
						}
					}).show();
		}
	}
}
