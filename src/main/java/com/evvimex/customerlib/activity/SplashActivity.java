/*
 * Chooses where the app goes after the splash. When a user with a non-empty token already exists,
 * it moves straight on to MainActivity. Otherwise it starts a 10-second timeout and two network
 * tasks, an area list fetch and an auto-login, each of which calls taskFinish on its answer.
 * pageFinish runs when both have answered or when the timeout ends, and isLogin decides between
 * LoginActivity and MainActivity.
 */
package com.evvimex.customerlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.BaseActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.face.AreaFace;
import com.evvimex.lib.face.UserFace;

public class SplashActivity extends BaseActivity {
	int finishedTasks;
	boolean isLogin;
	/**
	 * Must equal the number of tasks started in onCreate that call taskFinish, which is two here.
	 */
	final int tasks = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.a_splash);
		
		finishedTasks = 0;
		// 判断用户是否已登录
		if (BaseApplication.currentUser != null
				&& !((String) BaseApplication.getHeadMap().get("token"))
						.equals("")) {
			isLogin = true;
			pageFinish();
			return;
		} else {
			isLogin = false;
		}
		countDownTimer.start();

		// 加载区域数据
		getAreas();
		// 自动登录
		autoLogin();
	}

	/**
	 * Sets an upper limit of 10 s on waiting; the one-second ticks do nothing, and onFinish moves
	 * on even if tasks are still pending.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(10 * 1000, 1000) {

		@Override
		public void onTick(long arg0) {
		}

		@Override
		public void onFinish() {
			pageFinish();
		}
	};

	private void taskFinish() {
		finishedTasks++;
		// For example, when the area list answers the count becomes 1, and when the login answers
		// it becomes 2, which reaches tasks.
		if (finishedTasks >= tasks) {
			pageFinish();
		}
	}

	private void pageFinish() {
		// Cancelled so the timeout cannot start a second activity; once the splash is finishing,
		// a task answer that comes after the timeout starts none either.
		countDownTimer.cancel();
		if (isFinishing())
			return;
		if (!isLogin) {
			goActivity(LoginActivity.class);
		} else {
			goActivity(MainActivity.class);
		}
	}

	private void goActivity(Class<?> activity) {
		startActivity(new Intent(this, activity));
		finish();
	}

	private void getAreas() {
		new AreaFace(this).getList(new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				// Counts as done on any answer, success or failure.
				taskFinish();
			}
		});
	}

	private void autoLogin() {
		if (isLogin) {
			taskFinish();
		} else {
			// Reads the saved area, name and password; if any of them is empty, no login is tried
			// and the task counts as done.
			String area = (String) BaseApplication.getSPObject("spArea", "");
			String username = (String) BaseApplication.getSPObject("spName", "");
			String password = (String) BaseApplication.getSPObject("spPwd", "");
			if (area.equals("") || username.equals("") || password.equals("")) {
				taskFinish();
			} else {
				new UserFace(this).login(area, username, password,
						new OnHttpbackLinstener() {
							@Override
							public void onBack(HttpRsq rsq) {
								// Only a successful login sets isLogin, which sends the splash to
								// MainActivity, and starts the chat login with the user's stored
								// credentials.
								if (rsq.error == 1) {
									
									isLogin = true;
									
									//初始化聊天登录
									imLogin(BaseApplication.currentUser.getEasemobUsername(), 
											BaseApplication.currentUser.getEasemobPassword(),BaseApplication.currentUser.getOperatorname(),false);
									
									
								}
								// Called whatever the result, so a failed login still finishes the
								// task and leads to LoginActivity.
								taskFinish();
							}
						});
			}
		}
	}

}
