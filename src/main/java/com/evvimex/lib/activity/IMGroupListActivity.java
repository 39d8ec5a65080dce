/*
 * Lists the chat group names from EMChatManager in a plain list built in code. All conversations
 * are marked read on opening, which clears the unread counts.
 */
package com.evvimex.lib.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;

//群聊列表
public class IMGroupListActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				EMChatManager.getInstance().getGroupNames()));
		setContentView(listView);
		EMChatManager.getInstance().markAllConversationsAsRead();
	}
}
