/*
 * Entry activity: users with a stored user name and password go straight to the IM main screen,
 * and anyone else gets a Main house screen here.
 */
package com.evvimex.customerlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvimex.lib.activity.BaseApplication;

public class MainActivity extends com.evvimex.lib.activity.MainActivity {

	Main main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same check runs again in onResume so credentials saved while away also redirect.
		if(!TextUtils.isEmpty(BaseApplication.instance.getUserName())
				&&!TextUtils.isEmpty(BaseApplication.instance.getPassword())){
			startActivity(new Intent(this, MainIMActivity.class));
			finish();
		}else{
			main=new Main(this);
			main.init();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(!TextUtils.isEmpty(BaseApplication.instance.getUserName())
				&&!TextUtils.isEmpty(BaseApplication.instance.getPassword())){
			startActivity(new Intent(this, MainIMActivity.class));
			finish();
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// main is null when onCreate redirected, and the offline manager exists only after a
		// successful geocode.
		if(main!=null){
			main.stopLocation();
			// 离线地图只在逆地理编码成功后才创建
			if(main.amapManager!=null){
				main.amapManager.destroy();
			}
		}
	}

	
}
