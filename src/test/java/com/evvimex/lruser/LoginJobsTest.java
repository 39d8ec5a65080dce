/*
 * Tests the start-up and account screens against the stub server. It covers the splash screen's
 * choice of next screen, the login form's checks and success path, login with the server stopped,
 * and activation with an SMS code. Screens are driven by calling their public handlers with a null
 * View. The area picker is worked by looking up its methods by name, so one helper serves both
 * login and activation screens.
 */
package com.evvimex.lruser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.evvimex.customerlib.R;
import com.evvimex.customerlib.activity.LoginActivity;
import com.evvimex.customerlib.activity.MainActivity;
import com.evvimex.customerlib.activity.RegActivity;
import com.evvimex.customerlib.activity.SplashActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.utils.UtilsString;
import com.evvimex.lib.view.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Start, login, offline login, activate / reset the password. */
public class LoginJobsTest extends AppCase {

	/**
	 * Builds the splash screen and returns the intent it starts, so a test can assert the next
	 * screen without opening it.
	 */
	private Intent splashTarget() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return nextIntent();
	}

	/**
	 * Once the area list has loaded, opens the picker and confirms it unchanged, selecting
	 * whatever value the picker starts on.
	 */
	private void pickArea(Object screen) throws Exception {
		waitFor(() -> get(screen, "arealist") != null);
		screen.getClass().getMethod("showPupupWindow", android.view.View.class).invoke(screen, (Object) null);
		screen.getClass().getMethod("numberPickerOk", android.view.View.class).invoke(screen, (Object) null);
	}

	private void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void firstStartOpensLoginWithTheServersAreas() throws Exception {
		Intent i = splashTarget();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		LoginActivity login = open(LoginActivity.class, i);
		login.showPupupWindow(null);
		assertArrayEquals(new String[] { "广州", "深圳" }, ((NumberPicker) get(login, "numberPicker")).getDisplayedValues());
	}

	@Test
	public void savedLoginStartsTheMainScreenOnce() throws Exception {
		login("13800000001", "123456");
		// currentUser is cleared so the splash must restore the user from the saved login, which
		// the userid 101 check shows.
		BaseApplication.currentUser = null;
		assertEquals(MainActivity.class.getName(), splashTarget().getComponent().getClassName());
		assertEquals("101", BaseApplication.currentUser.getUserid());
		// already logged in: the splash opens the main screen and nothing after it
		assertEquals(MainActivity.class.getName(), splashTarget().getComponent().getClassName());
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
		// the 10 s limit passes before the server answers: the login screen, and nothing after the answers
		BaseApplication.currentUser = null;
		// 11 s is one more than the limit named above. The splash is built and the clock advanced
		// while the server object's lock is held, which the test relies on to hold back the
		// answers.
		synchronized (server) {
			Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		}
		assertEquals(LoginActivity.class.getName(), target(nextIntent()));
		// The late answer still sets currentUser, but no further screen may start after it.
		waitFor(() -> BaseApplication.currentUser != null);
		settle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void loginChecksItsFieldsThenLogsInToServerAndChat() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> get(a, "arealist") != null);
		// Submit is tried with one missing or wrong piece at a time: no area, no password, wrong
		// password, then the right one. Each failure must show its own toast.
		a.submit(null);
		waitToast("请选择分公司");
		pickArea(a);
		type(a, R.id.at_login_username_edt, "13800000001");
		a.submit(null);
		waitToast("请输入手机号码和密码");
		type(a, R.id.at_login_pwd_edt, "000000");
		a.submit(null);
		waitToast("手机号码或密码错误");
		type(a, R.id.at_login_pwd_edt, "123456");
		a.submit(null);
		assertEquals(MainActivity.class.getName(), target(nextIntent()));
		// The saved password is the MD5 of the plain text, not the text itself.
		assertEquals(UtilsString.MD5("123456"), BaseApplication.getSPObject("spPwd", ""));
		// The chat user name is hx followed by the userid: 101 gives hx101.
		assertEquals("hx101", BaseApplication.instance.getUserName());
	}

	@Test
	public void offlineLoginRestoresTheCachedUserOnlyForTheSavedPassword() throws Exception {
		login("13800000001", "123456");
		// An online visit to the main screen first caches the user. With the server stopped, only
		// the saved password then restores that user, and a wrong one leaves currentUser null.
		MainActivity online = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> online.findViewById(R.id.az_title_include_search_img).isShown());
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		pickArea(a);
		server.stop();
		BaseApplication.currentUser = null;
		type(a, R.id.at_login_pwd_edt, "111111");
		a.submit(null);
		waitToast("当前网络未连接，请检查网络");
		assertNull(BaseApplication.currentUser);
		type(a, R.id.at_login_pwd_edt, "123456");
		a.submit(null);
		waitToast("网络未连接，当前处于离线模式");
		MainActivity main = (MainActivity) next();
		assertEquals("101", BaseApplication.currentUser.getUserid());
		assertEquals("天河花园 3栋 1201", ((TextView) main.findViewById(R.id.az_title_include_txt)).getText().toString());
	}

	@Test
	public void activationSendsACodeAndSetsThePassword() throws Exception {
		// type 0 opens activation and type 1 opens password reset, told apart here by the title
		// text.
		RegActivity a = open(RegActivity.class, new Intent().putExtra("type", 0));
		assertEquals("激活帐户", ((TextView) a.findViewById(R.id.az_title_include_txt)).getText().toString());
		pickArea(a);
		type(a, R.id.at_login_username_edt, "13800000004");
		a.sendMsg(null);
		waitToast("验证短信已发送，请注意查收！");
		// The send button is disabled once the code has been sent.
		assertFalse(a.findViewById(R.id.at_msg_btn).isEnabled());
		type(a, R.id.at_login_code_edt, "x");
		type(a, R.id.at_login_pwd_edt, "654321");
		// The flow tries mismatched passwords, then a wrong code, then the code the stub server
		// issued for area GZ and this phone.
		type(a, R.id.at_login_pwd_edt2, "654320");
		a.submit(null);
		waitToast("两次输入的密码不一致");
		type(a, R.id.at_login_pwd_edt2, "654321");
		a.submit(null);
		waitToast("验证码错误");
		type(a, R.id.at_login_code_edt, server.smsCode("GZ", "13800000004"));
		a.submit(null);
		waitToast("操作成功，请重新登录！");
		assertEquals(LoginActivity.class.getName(), target(nextIntent()));
		// Afterwards the new password logs in and returns error 1.
		assertEquals(1, login("13800000004", "654321").error);
		RegActivity reset = open(RegActivity.class, new Intent().putExtra("type", 1));
		assertEquals("重置密码", ((TextView) reset.findViewById(R.id.az_title_include_txt)).getText().toString());
	}
}
