/*
 * Drives user jobs end to end against the stub server. They cover chat hand-over from the main
 * screen with its unread badge and conflict logout, and the chat settings page with its sound
 * switch and logout. They also cover picking, clipping and uploading a head image, and the
 * settings rows leading to feedback, help, password change, chat groups and the version check.
 * Chat events are pushed in through EMChatManager.receive, and dialogs are confirmed by clicking
 * their positive button.
 */
package com.evvimex.lruser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;
import com.evvimex.customerlib.R;
import com.evvimex.customerlib.activity.LoginActivity;
import com.evvimex.customerlib.activity.MainActivity;
import com.evvimex.customerlib.activity.MainIMActivity;
import com.evvimex.customerlib.activity.SettingActivity;
import com.evvimex.customerlib.activity.SettingIMActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.activity.EditPasswordActivity;
import com.evvimex.lib.activity.FeedbackActivity;
import com.evvimex.lib.activity.IMGroupListActivity;
import com.evvimex.lib.activity.ImageClipActivity;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.ConfirmDialog;
import com.evvimex.lib.utils.UtilsString;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Chat, settings, head image, settings rows. */
public class ChatSettingsJobsTest extends AppCase {

	/**
	 * Logs in online first, then runs the chat login as hx101, so screens that need both states
	 * can open.
	 */
	private void chatLogin() throws Exception {
		login("13800000001", "123456");
		Robolectric.buildActivity(LoginActivity.class).setup().get().imLogin("hx101", "hxpwd101", "张三", true);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The view a screen set as its content. */
	private static android.view.View content(Activity a) {
		// Child 0 of android.R.id.content is the root view the activity set. It is used where the
		// whole screen is one WebView or ListView.
		return ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void confirm() {
		((Dialog) ShadowDialog.getLatestDialog()).findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void chatHandsOverFollowsMessagesAndLogsOutOnConflict() throws Exception {
		chatLogin();
		// With chat logged in, the main screen starts MainIMActivity, which nextIntent catches.
		Robolectric.buildActivity(MainActivity.class).setup();
		ActivityController<MainIMActivity> c = Robolectric.buildActivity(MainIMActivity.class, nextIntent()).setup();
		TextView badge = (TextView) c.get().findViewById(R.id.unread_msg_number);
		// One incoming message shows the badge with the count 1.
		EMChatManager.getInstance().receive("message", "你好");
		assertShown(true, badge);
		assertEquals("1", badge.getText().toString());
		// After a pause, a visit to the group list and a resume, the badge is hidden.
		c.pause();
		open(IMGroupListActivity.class, null);
		c.resume();
		assertShown(false, badge);
		// Earlier starts are dropped, so the nextIntent below sees only the start caused by the
		// conflict.
		shadowOf(app).clearNextStartedActivities();
		// A conflict opens a dialog. Confirming it starts login, finishes the chat screen and
		// clears the saved user name and password.
		EMChatManager.getInstance().receive("conflict", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		confirm();
		assertEquals(LoginActivity.class.getName(), target(nextIntent()));
		assertTrue(c.get().isFinishing());
		assertEquals("", BaseApplication.instance.getUserName());
		assertEquals("", BaseApplication.getSPObject("spPwd", ""));
	}

	@Test
	public void settingsShowTheUserKeepTheSwitchesAndLogOut() throws Exception {
		chatLogin();
		Robolectric.buildActivity(SettingActivity.class).setup();
		// SettingActivity starts SettingIMActivity here, and next catches it.
		SettingIMActivity s = (SettingIMActivity) next();
		assertEquals("张三", text(s, R.id.username));
		assertEquals("13800000001", text(s, R.id.mobile));
		assertEquals("当前版本：V1.0", text(s, R.id.version_name));
		// Turning the sound off must persist: a fresh screen shows switch_off, and the model
		// reports the sound as off.
		s.findViewById(R.id.voice_btn).performClick();
		SettingIMActivity again = Robolectric.buildActivity(SettingIMActivity.class).setup().get();
		assertEquals(R.drawable.switch_off,
				shadowOf(((ImageView) again.findViewById(R.id.voice_btn)).getDrawable()).getCreatedFromResId());
		assertFalse(((com.easemob.chatuidemo.DemoHXSDKModel) HXSDKHelper.getInstance().getModel()).getSettingMsgSound());
		shadowOf(app).clearNextStartedActivities();
		// After confirmation, logout starts login with FLAG_ACTIVITY_CLEAR_TASK and clears the
		// saved password and the current user.
		again.findViewById(R.id.logout_btn).performClick();
		confirm();
		Intent login = nextIntent();
		assertEquals(LoginActivity.class.getName(), target(login));
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("", BaseApplication.getSPObject("spPwd", ""));
		assertEquals(null, BaseApplication.currentUser);
	}

	@Test
	public void headImageIsClippedUploadedAndShown() throws Exception {
		login("13800000001", "123456");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		File photo = new File(app.getCacheDir(), "album.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// Writes a 60x40 JPEG to be returned as the album pick.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Request code 1 with a file URI starts the clip screen.
		s.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageClipActivity clip = (ImageClipActivity) next();
		clip.submit(null);
		// The clip screen returns code 2000, with the clipped file path under imageclip_key.
		assertEquals(2000, shadowOf(clip).getResultCode());
		Intent result = shadowOf(clip).getResultIntent();
		assertTrue(new File(result.getStringExtra("imageclip_key")).exists());
		// Passing that result back with request code 2001 uploads the file and shows the success
		// toast.
		s.onActivityResult(2001, 2000, result);
		waitToast("修改成功..");
		// The head image tag records what is shown: fav, then the image root, then the head path.
		String tag = (String) s.findViewById(R.id.head_img).getTag();
		assertTrue(tag.startsWith("fav" + BaseApplication.currentImgRootPath));
		// A fresh login must return the same head path that the screen already shows.
		login("13800000001", "123456");
		assertEquals(tag, "fav" + BaseApplication.currentImgRootPath + BaseApplication.currentUser.getHeadImg());
		// A cancelled result starts nothing. An OK result without data starts a screen whose path
		// extra ends in .jpg.
		s.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(app).getNextStartedActivity());
		s.onActivityResult(0, Activity.RESULT_OK, null);
		assertTrue(nextIntent().getStringExtra("path").endsWith(".jpg"));
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		login("13800000001", "123456");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.feedback_layout).performClick();
		FeedbackActivity feedback = (FeedbackActivity) next();
		// An empty submit only shows a prompt.
		feedback.submit(null);
		waitToast("请输入反馈内容");
		((TextView) feedback.findViewById(com.evvimex.lib.R.id.form_edt1)).setText("很好");
		feedback.submit(null);
		waitFor(() -> feedback.isFinishing());
		// The stub server records the sent feedback as 101|很好.
		assertEquals("101|很好", server.feedback.get(0));

		s.findViewById(R.id.qa_layout).performClick();
		WebView web = (WebView) content(next());
		// The help row opens a WebView on the stub server's /help page.
		assertEquals("http://localhost:" + port() + "/help", shadowOf(web).getLastLoadedUrl());

		s.findViewById(R.id.pwd_layout).performClick();
		EditPasswordActivity pwd = (EditPasswordActivity) next();
		((TextView) pwd.findViewById(com.evvimex.lib.R.id.form_edt1)).setText("000000");
		((TextView) pwd.findViewById(com.evvimex.lib.R.id.form_edt2)).setText("abcdef");
		// Differing new and repeated passwords only show a toast.
		pwd.submit(null);
		waitToast("两次输入的密码不一致");
		((TextView) pwd.findViewById(com.evvimex.lib.R.id.form_edt3)).setText("abcdef");
		// A wrong old password shows 原密码错误.
		pwd.submit(null);
		waitToast("原密码错误");
		((TextView) pwd.findViewById(com.evvimex.lib.R.id.form_edt1)).setText("123456");
		pwd.submit(null);
		waitFor(() -> pwd.isFinishing());
		// After the change, the cached row carries the new hash, so offline login accepts abcdef,
		// and an online login with it also succeeds.
		assertNotNull(new UserFace(app).getLocalUser("GZ", "13800000001", UtilsString.MD5("abcdef")));
		assertEquals(1, login("13800000001", "abcdef").error);

		// A group pushed to the chat manager appears as the first row of the chat group list.
		EMChatManager.getInstance().receive("group", "业主群");
		s.findViewById(R.id.im_layout).performClick();
		assertEquals("业主群", ((ListView) content(next())).getAdapter().getItem(0));

		s.findViewById(R.id.update_layout).performClick();
		// The update row leads to a ConfirmDialog, which the test waits for.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
	}
}
