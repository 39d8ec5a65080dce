/*
 * Logged-in main screen that hosts the same Main house view, location and offline-map flow, and
 * fills in its base class's IM callbacks, mostly with log lines; updateUnreadLabel shows the
 * unread message count on a badge.
 */
package com.evvimex.customerlib.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.evvimex.customerlib.R;

public class MainIMActivity extends com.evvimex.lib.activity.MainIMActivity {

	private Main main;
	private TextView newMsgTxt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		main=new Main(this);
		main.init();
		// Looked up after Main has set the house layout, so the badge comes from that layout.
		newMsgTxt=(TextView)findViewById(R.id.unread_msg_number);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Same cleanup as the entry activity, releasing location updates and the offline manager
		// if one was made.
		if(main!=null){
			main.stopLocation();
			// 离线地图只在逆地理编码成功后才创建
			if(main.amapManager!=null){
				main.amapManager.destroy();
			}
		}
	}
	
	@Override
	protected void refreshListview() {
		Log.e("im shj", "refreshListview");
	}

	@Override
	protected void otherLogined() {
		// Logs out of the chat service, then sets the base class flag marking a login from another
		// device.
		DemoHXSDKHelper.getInstance().logout(true,null);
		isConflict = true;
		Log.e("im shj", "otherLogined");
	}

	@Override
	protected void accountRemoved() {
		// Logs out, then sets the base class flag marking the account as removed.
		DemoHXSDKHelper.getInstance().logout(true,null);
		isCurrentAccountRemoved = true;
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
		int count = getUnreadMsgCountTotal();
		// For example, a count of 3 shows "3", while 0 hides the badge but keeps its space in the
		// layout.
		if (newMsgTxt != null){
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
		runOnUiThread(new Runnable() {
			public void run() {
			}
		});
	}


}
