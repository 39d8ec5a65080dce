/*
 * Sets up the screen size, the image loader and the chat SDK once at process start. Process-wide
 * state lives in static fields that screens and BaseFace read: the logged-in user, map positions,
 * build information, and the header map sent with requests. The chat account is kept in shared
 * preferences rather than in memory, so it survives a restart.
 */
package com.evvimex.lib.activity;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sdcl.utils.KScreen;
import com.evvimex.lib.entity.User;
import com.evvimex.lib.utils.SPUtils;

import java.util.HashMap;

public class BaseApplication extends Application {
	public static BaseApplication instance;
	public static User currentUser;
	//当前分公司坐标 "lng,lat"
	public static String currentAreaCoordinates;
	public static LatLng currentLocation;
	public static String currentImgRootPath;
	public static String cacheDir;
	//应用名、客户端类型、安装包扩展名、应用类型，检查更新和登录时上传
	public static String versionName;
	public static String clientType;
	public static String apkFileExtension;
	public static int appType;
	public static String loginClassAction;
	public static String mainClassAction;
	/**
	 * The map is shared and mutable: logout blanks its token, and send turns every entry into a
	 * request header.
	 */
	private static HashMap<String, Object> headMap = new HashMap<String, Object>();

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		KScreen.screenSize = new Point(dm.widthPixels, dm.heightPixels);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DemoHXSDKHelper.getInstance().onInit(this);
	}

	/** 请求头，未登录时 token 为 "" */
	public static HashMap<String, Object> getHeadMap() {
		// Adding the key when it is absent means callers always get a "token" header, even before
		// login.
		if (!headMap.containsKey("token")) {
			headMap.put("token", "");
		}
		return headMap;
	}

	public static Object getSPObject(String key, Object defaultObject) {
		return SPUtils.get(instance, key, defaultObject);
	}

	/**
	 * The input is "lng,lat", as in currentAreaCoordinates, while LatLonPoint takes latitude
	 * first, hence the swapped indexes. For example, "116.4,39.9" gives latitude 39.9 and
	 * longitude 116.4.
	 */
	public static LatLonPoint strToLonLatlng(String str) {
		String[] lonLat = str.split(",");
		return new LatLonPoint(Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]));
	}

	/** 聊天帐号，未登录聊天时为 "" */
	public String getUserName() {
		return (String) SPUtils.get(this, "imName", "");
	}

	public String getPassword() {
		return (String) SPUtils.get(this, "imPwd", "");
	}

	public void setIMUser(String name, String password) {
		SPUtils.put(this, "imName", name);
		SPUtils.put(this, "imPwd", password);
	}

	/**
	 * Returns "" when the package info cannot be found.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
