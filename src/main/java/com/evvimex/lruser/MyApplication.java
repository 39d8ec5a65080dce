/*
 * After the base setup runs, fills the base class's app-wide settings for the customer client and
 * opens its local database.
 */
package com.evvimex.lruser;

import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.db.TabDBHelper;

public class MyApplication extends BaseApplication{
	
	@Override
	public void onCreate() {
		super.onCreate();
		//第一步 数据初始化 
		versionName = "lrclient";
		clientType = "lrUser";
		cacheDir = ".lr-customer";
		apkFileExtension = ".lrcustomer";
		appType = 2;
		loginClassAction = "com.evvimex.lruser.LoginActivity";
		mainClassAction = "com.evvimex.lruser.MainIMActivity";
		// The name is assigned before getInstance, so it is already in place when the helper is
		// obtained.
		TabDBHelper.DBNAME = "lrCustomer.db";
		TabDBHelper.getInstance(this);
		instance = this;
	}

	
}
