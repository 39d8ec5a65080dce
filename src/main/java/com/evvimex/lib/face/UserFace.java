/*
 * Wraps the user endpoints: login, registration, SMS code, password change, feedback, complaint
 * and newest version. A successful login stores the answer JSON and the password hash in the user
 * table under username, login path and area. It then saves area, name and password to shared
 * preferences and publishes the user, token, coordinates and image root through BaseApplication
 * statics via setUser. getLocalUser reads that same row back for offline login, and editPwd
 * rewrites its hash.
 */
package com.evvimex.lib.face;

import android.content.Context;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.db.TabDBHelper;
import com.evvimex.lib.entity.User;
import com.evvimex.lib.utils.SPUtils;
import com.evvimex.lib.utils.UtilsString;

import org.json.JSONObject;

import java.util.HashMap;

public class UserFace extends BaseFace {
	private static final String LOGIN = "user/login";

	public UserFace(Context context) {
		super(context);
	}

	/** 密码为已保存的 spPwd（自动登录）时原样发送，否则发送其 MD5 */
	public void login(final String area, final String username, String password, final OnHttpbackLinstener l) {
		// A password equal to the saved spPwd is already a hash and is sent as is. Any other
		// password is hashed, so 123456 is sent as its 32-digit lowercase MD5.
		final String pwd = password.equals(BaseApplication.getSPObject("spPwd", "")) ? password : UtilsString.MD5(password);
		post(LOGIN, null, null, null, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				// Only code 1 counts as success. On any other code nothing is stored and the
				// listener gets the answer untouched.
				if (rsq.error == 1) {
					JSONObject json = (JSONObject) rsq.data;
					// The content column holds the whole answer JSON, and the hash column holds
					// exactly the hash that was sent.
					db().put(TabDBHelper.TABLE_NAME_USER, username, LOGIN, area, json.toString(), pwd);
					// setUser runs before the preferences are written, so a mapping failure throws
					// before spArea, spName and spPwd change.
					rsq.data = setUser(json);
					SPUtils.put(context, "spArea", area);
					SPUtils.put(context, "spName", username);
					SPUtils.put(context, "spPwd", pwd);
				}
				l.onBack(rsq);
			}
		}, "area", area, "username", username, "password", pwd, "clientType", BaseApplication.clientType);
	}

	/** 离线登录：取回该分公司、手机号且密码 MD5 相同的缓存用户 */
	public User getLocalUser(String area, String name, String md5) {
		HashMap<String, String> row = db().get(TabDBHelper.TABLE_NAME_USER, name, LOGIN, area);
		// Returns null when there is no cached row or the hash differs. md5 must be the hash, not
		// the plain password.
		if (row == null || !md5.equals(row.get(TabDBHelper.COLUMN_NAME_HASH))) {
			return null;
		}
		try {
			return setUser(new JSONObject(row.get(TabDBHelper.COLUMN_NAME_CONTENT)));
		} catch (Exception e) {
			return null;
		}
	}

	private static User setUser(JSONObject json) {
		try {
			BaseApplication.currentUser = (User) map(json, User.class);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// optString turns a missing key into an empty string, so the token header is set to an
		// empty string rather than left stale.
		BaseApplication.getHeadMap().put("token", json.optString("token"));
		BaseApplication.currentAreaCoordinates = json.optString("coordinates");
		BaseApplication.currentImgRootPath = json.optString("imgRootPath");
		return BaseApplication.currentUser;
	}

	public void sendMsg(String area, String phone, OnHttpbackLinstener l) {
		post("user/sendMsg", null, null, null, l, "area", area, "phone", phone);
	}

	public void reg(String area, String phone, String password, String code, OnHttpbackLinstener l) {
		post("user/reg", null, null, null, l, "area", area, "phone", phone, "password", UtilsString.MD5(password), "code", code);
	}

	/** 成功后缓存用户的密码 MD5 也换成新的，离线登录才认新密码 */
	public void editPwd(String oldPassword, String newPassword, final OnHttpbackLinstener l) {
		final String pwd = UtilsString.MD5(newPassword);
		post("user/editPwd", null, null, null, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (rsq.error == 1) {
					// The row is found through the area and name saved at the last online login.
					// If no such row exists, the cache is left alone.
					String area = (String) BaseApplication.getSPObject("spArea", "");
					String name = (String) BaseApplication.getSPObject("spName", "");
					HashMap<String, String> row = db().get(TabDBHelper.TABLE_NAME_USER, name, LOGIN, area);
					if (row != null) {
						db().put(TabDBHelper.TABLE_NAME_USER, name, LOGIN, area, row.get(TabDBHelper.COLUMN_NAME_CONTENT), pwd);
					}
				}
				l.onBack(rsq);
			}
		}, "oldPassword", UtilsString.MD5(oldPassword), "newPassword", pwd);
	}

	public void feedback(String content, OnHttpbackLinstener l) {
		post("user/feedback", null, null, null, l, "content", content);
	}

	public void complain(String billno, String content, OnHttpbackLinstener l) {
		post("complain/add", null, null, null, l, "billno", billno, "content", content);
	}

	/** data: {"version","url"}，没有时为 null */
	public void getVersion(OnHttpbackLinstener l) {
		post("version/newest", null, null, null, l, "app", BaseApplication.versionName, "ext", BaseApplication.apkFileExtension,
				"type", String.valueOf(BaseApplication.appType));
	}
}
