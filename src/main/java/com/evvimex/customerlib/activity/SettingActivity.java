/*
 * Hosts the settings screen when there is no chat login. If the application holds both a chat user
 * name and password, it opens SettingIMActivity instead and finishes, both on create and on every
 * resume. Otherwise it builds Setting and hands it each activity result.
 */
package com.evvimex.customerlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvimex.lib.activity.BaseApplication;

public class SettingActivity extends com.evvimex.lib.activity.SettingActivity {
	
	Setting setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (!TextUtils.isEmpty(BaseApplication.instance.getUserName()) && !TextUtils.isEmpty(BaseApplication.instance.getPassword())) {
			startActivity(new Intent(this , SettingIMActivity.class));
			finish();
		}else{
			setting = new Setting(this);
			setting.iniLayout();
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!TextUtils.isEmpty(BaseApplication.instance.getUserName()) && !TextUtils.isEmpty(BaseApplication.instance.getPassword())) {
			startActivity(new Intent(this , SettingIMActivity.class));
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results go to Setting first, so the camera, album and clip steps of the head image
		// change carry on.
		setting.onActivityResult(requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	
}
