/*
 * Base screen holding behaviour that the app's activities reuse: turning a server answer into
 * success or failure with the right message, offering a newer app version, logging out and into
 * chat, and keeping a view above the soft keyboard. Each network callback passes through
 * requestResult. When the login has expired, requestResult calls logout, which clears the stored
 * session and restarts at the login screen.
 */
package com.evvimex.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewTreeObserver;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.ConfirmDialog;
import com.evvimex.lib.utils.SPUtils;
import com.evvimex.lib.utils.ULog;

import org.json.JSONObject;

import java.util.List;

public class BaseActivity extends Activity {

	/**
	 * 1 成功；-200 登录失效，回到登录页；-500 网络不通，已有数据显示时不提示；其余提示服务器的信息。
	 */
	public boolean requestResult(Context context, HttpRsq rsq, Object shownData) {
		if (rsq.error == 1) {
			return true;
		}
		if (rsq.error == -200) {
			ToastUtils.getToast(context, rsq.errmsg + "");
			logout();
			finish();
		} else if (rsq.error != -500 || !(shownData instanceof List) || ((List<?>) shownData).isEmpty()) {
			ToastUtils.getToast(context, rsq.errmsg + "");
		}
		return false;
	}

	/** 检查更新，showMsg：没有新版本或失败时是否提示 */
	public void chkUpdate(final boolean showMsg) {
		new UserFace(this).getVersion(new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (rsq.error != 1) {
					if (showMsg) {
						requestResult(BaseActivity.this, rsq, null);
					}
				} else if (rsq.data instanceof JSONObject
						&& compareVersion(((JSONObject) rsq.data).optString("version"), BaseApplication.instance.getVersionName()) > 0) {
					final JSONObject version = (JSONObject) rsq.data;
					final ConfirmDialog dialog = new ConfirmDialog(BaseActivity.this,
							"发现新版本 V" + version.optString("version") + "，是否下载？", "下载", "取消");
					dialog.setClicklistener(new ConfirmDialog.ClickListenerInterface() {
						@Override
						public void doConfirm() {
							dialog.dismiss();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.optString("url"))));
						}

						@Override
						public void doCancel() {
							dialog.dismiss();
						}
					});
					dialog.show();
				} else if (showMsg) {
					ToastUtils.getToast(BaseActivity.this, "当前已是最新版本");
				}
			}
		});
	}

	/** 按点分段比较版本号 */
	static int compareVersion(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	/** 清除用户、token、保存的密码和聊天帐号，退出聊天，只留下登录页 */
	public void logout() {
		BaseApplication.currentUser = null;
		// The token is blanked rather than removed, which keeps the key present just as getHeadMap
		// would.
		BaseApplication.getHeadMap().put("token", "");
		SPUtils.put(this, "spPwd", "");
		BaseApplication.instance.setIMUser("", "");
		DemoHXSDKHelper.getInstance().logout(true, null);
		// NEW_TASK together with CLEAR_TASK drops every screen in the task, so Back cannot return
		// to a logged-in screen. setPackage keeps the action inside this app.
		startActivity(new Intent(BaseApplication.loginClassAction).setPackage(getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	/** 聊天登录，成功后保存聊天帐号；showMsg：失败时是否提示 */
	public void imLogin(final String name, final String password, String nick, final boolean showMsg) {
		ULog.e("im login " + name + " " + nick);
		EMChatManager.getInstance().login(name, password, new EMCallBack() {
			@Override
			public void onSuccess() {
				BaseApplication.instance.setIMUser(name, password);
			}

			@Override
			public void onError(int code, String message) {
				if (showMsg) {
					ToastUtils.getToast(BaseActivity.this, "聊天登录失败：" + message);
				}
			}
		});
	}

	/** 软键盘弹出时滚动 root，使 toShow 显示在键盘上方 */
	public void controlKeyboardLayout(final View root, final View toShow) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				root.getWindowVisibleDisplayFrame(rect);
				int[] location = new int[2];
				toShow.getLocationInWindow(location);
				// hidden is how far the bottom of toShow lies below the visible frame. The scroll
				// applies only when more than 100px of the window is covered. For example, a
				// 1920px window with a visible bottom of 1100 and toShow ending at 1250 scrolls by
				// 150, and closing the keyboard scrolls back to 0.
				int hidden = location[1] + toShow.getHeight() - rect.bottom;
				root.scrollTo(0, root.getRootView().getHeight() - rect.bottom > 100 && hidden > 0 ? hidden : 0);
			}
		});
	}
}
