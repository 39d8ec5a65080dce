/*
 * Hosts the same settings screen on an IM listener activity and adds an unread-message badge.
 * Setting's constructor sets the content view, so the badge lookup and Setting's own layout work
 * happen after it. Logging in elsewhere or removing the account logs out of chat and sets the
 * matching flag.
 */
package com.evvimex.customerlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.IMListenerActivity;

public class SettingIMActivity extends IMListenerActivity{
	Setting setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before iniLayout because the constructor sets the content view that new_btn is
		// looked up in.
		setting = new Setting(this);
		iniLayout();
	}
	TextView newMsgTxt;
	private void iniLayout() {
		newMsgTxt=(TextView)findViewById(R.id.new_btn);
		
		setting.iniLayout();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		setting.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
	
	
	@Override
	protected void refreshListview() {
		Log.e("im shj", "refreshListview");
	}

	@Override
	protected void otherLogined() {
		// Logs out of chat first and then sets the conflict flag for the base activity.
		DemoHXSDKHelper.getInstance().logout(true,null);
		isConflict=true;
		Log.e("im shj", "otherLogined");
	}

	@Override
	protected void accountRemoved() {
		DemoHXSDKHelper.getInstance().logout(true,null);
		isCurrentAccountRemoved=true;
		Log.e("im shj", "accountRemoved");
	}

	@Override
	protected void updateErrorLable(String st1, String st2) {
		Log.e("im shj", "updateErrorLable");
	}

	@Override
	protected void updateErrorLable() {
		Log.e("im shj", "updateErrorLable");
	}

	@Override
	protected void updateUnreadLabel() {
		Log.e("im shj", "updateUnreadLabel");
		// A count above zero is shown as a number; zero or less hides the badge but keeps its
		// space (INVISIBLE).
		int count = getUnreadMsgCountTotal();
		if (newMsgTxt != null) {
			if (count > 0) {
				newMsgTxt.setText(String.valueOf(count));
				newMsgTxt.setVisibility(View.VISIBLE);
			} else {
				newMsgTxt.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void updateUnreadAddressLable() {
		Log.e("im shj", "updateUnreadAddressLable");
		this.runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}
}
