/*
 * Runs an Android screen that either activates an account or resets a password using a phone
 * number, an SMS code and a selected branch area. onCreate chooses the title from the "type"
 * extra, binds the views, builds the area picker popup and loads areas, preselecting a saved one.
 * sendMsg asks the server for an SMS code and starts a 60 second resend countdown. submit checks
 * the form, calls reg and moves on to LoginActivity. Both requests need currentArea to be set, and
 * both share one progress dialog whose cancel flag silences their callbacks.
 */
package com.evvimex.customerlib.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.KScreen;
import com.sdcl.utils.KeyBoardUtils;
import com.sdcl.utils.ToastUtils;
import com.evvimex.customerlib.R;
import com.evvimex.lib.activity.BaseActivity;
import com.evvimex.lib.activity.BaseApplication;
import com.evvimex.lib.entity.Area;
import com.evvimex.lib.face.AreaFace;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.ProgressDialog;
import com.evvimex.lib.utils.TitleUtils;
import com.evvimex.lib.view.NumberPicker;

import java.util.List;

public class RegActivity extends BaseActivity {
	PopupWindow mPopupWindow = null;
	private LinearLayout root;
	private Button loginBtn;
	private EditText nameEdt;
	private EditText codeEdit;
	private EditText pwdEdt;
	private EditText pwdEdt2;
	private TextView areaTxt;
	private ImageView areaImg;
	List<Area> arealist;
	/**
	 * Stays null until the picker or autoArea sets it; sendMsg and submit refuse to send while it
	 * is null or has an empty code.
	 */
	private Area currentArea;
	View popupView;
	NumberPicker numberPicker;
	private Button codeBtn;
	private CountDownTimer timer;
	// 判断是否是登录意图
	boolean isLogin;
	ProgressDialog dialog;
	/**
	 * Reset to false before each request and set to true when the user cancels the progress
	 * dialog, so a late callback then skips dismissing the dialog and showing toasts.
	 */
	boolean isCancelDialog;
	public String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_reg);
		isLogin = false;
		// A missing extra defaults to 0 and gives the activation title; any other value gives the
		// reset title, but both use the same reg request.
		int type = getIntent().getIntExtra("type", 0);
		title = type == 0 ? "激活帐户" : "重置密码";
		TitleUtils.IniTitle(this, title, null);
		iniLayout();
		iniPopupwindow();
		getAreas();
	}

	@Override
	protected void onStop() {
		// Dismissing the popup and dialog here stops the windows from outliving the visible
		// activity.
		stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The SMS countdown ends with the screen.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	public void sendMsg(View view) {
		String name = nameEdt.getText().toString().trim();
		// The area is checked before the phone number, so with both missing only the area toast
		// appears.
		if(currentArea==null||currentArea.getCode()==null||currentArea.getCode().equals("")){
			ToastUtils.getToast(this, "请选择分公司");
			return;
		}
		String areacode = currentArea.getCode();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.getToast(this, "请输入手机号");
			return;
		} else {
			KeyBoardUtils.closeKeybord(nameEdt, this);
			isCancelDialog = false;
			if (dialog == null) {
				dialog = new ProgressDialog(this);
			}
			// The dialog is reused across requests, so the listener is set again each time to
			// reset the flag for this call.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					isCancelDialog = true;
				}
			});
			if (!dialog.isShowing())
				dialog.show();
			UserFace face = new UserFace(this);
			face.sendMsg(areacode,name, new OnHttpbackLinstener() {

				@Override
				public void onBack(HttpRsq rsq) {
					// After a cancel, no countdown starts even if the server did send the SMS, so
					// the button stays enabled.
					if (!isCancelDialog) {
						if (dialog.isShowing())
							dialog.dismiss();
						if (rsq.error == 1) {
							ToastUtils.getToast(RegActivity.this, "验证短信已发送，请注意查收！");
							// 60 seconds, which timeout turns into a 60000 ms countdown ticking
							// once per second.
							timeout(60);
						} else if (rsq.error == -500) {
							ToastUtils.getToast(RegActivity.this, "当前网络未连接，请检查网络");
						} else {
							ToastUtils.getToast(RegActivity.this, rsq.errmsg
									+ "");
						}
					}
				}
			});
		}
	}

	public void submit(View view) {
		// isLogin becomes true only after a successful reg, so a later tap goes straight to login
		// instead of registering again.
		if (isLogin) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			String name = nameEdt.getText().toString().trim();
			String pwd = pwdEdt.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			String pwd2 = pwdEdt2.getText().toString().trim();
			if(currentArea==null||currentArea.getCode()==null||currentArea.getCode().equals("")){
				ToastUtils.getToast(this, "请选择分公司");
				return;
			}
			String areacode = currentArea.getCode();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {
				ToastUtils.getToast(this, "请输入手机号码和密码");
			} else {
				if (TextUtils.isEmpty(code)) {
					ToastUtils.getToast(this, "请输入手机验证码");
				} else if (TextUtils.isEmpty(pwd2) || !pwd2.equals(pwd)) {
					ToastUtils.getToast(this, "两次输入的密码不一致");
				} else {
					KeyBoardUtils.closeKeybord(pwdEdt, this);
					isCancelDialog = false;
					if (dialog == null) {
						dialog = new ProgressDialog(this);
					}
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							isCancelDialog = true;
						}
					});
					if (!dialog.isShowing())
						dialog.show();
					UserFace face = new UserFace(this);
					face.reg(areacode,name, pwd, code, new OnHttpbackLinstener() {

						@Override
						public void onBack(HttpRsq rsq) {
							// Recorded before the cancel check, so a success still counts when the
							// user cancelled the dialog and no navigation happened.
							if (rsq.error == 1) {
								isLogin = true;
							}
							if (!isCancelDialog) {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								if (rsq.error == 1) {
									ToastUtils.getToast(RegActivity.this, "操作成功，请重新登录！");
									startActivity(new Intent(RegActivity.this,
											LoginActivity.class));
									finish();
								} else if (rsq.error == -500) {
									ToastUtils.getToast(RegActivity.this,
											"当前网络未连接，请检查网络");
								} else {
									ToastUtils.getToast(RegActivity.this, rsq.errmsg
											+ "");
								}
							}
						}
					});
				}
			}
		}
	}

	
	public void numberPickerCancel(View view) {
		mPopupWindow.dismiss();
	}

	public void numberPickerOk(View view) {
		// The picker value is an index into arealist, because showPupupWindow builds the displayed
		// names in list order.
		setAreaTxt(numberPicker.getValue());
		mPopupWindow.dismiss();
	}

	public void showPupupWindow(View view) {
		KeyBoardUtils.closeKeybord(pwdEdt, this);
		// While the area list has not loaded, a tap only closes the keyboard and shows nothing.
		if (arealist != null) {
			// The arrow image stays selected while the popup is open; the dismiss listener clears
			// it.
			areaImg.setSelected(true);
			if (mPopupWindow == null) {
				iniPopupwindow();
			}
			String[] str = new String[arealist.size()];
			for (int i = 0; i < arealist.size(); i++) {
				str[i] = arealist.get(i).getName();
			}
			numberPicker.setDisplayedValues(str);
			numberPicker.setMinValue(0);
			numberPicker.setMaxValue(str.length - 1);
			mPopupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
		}

	}

	private void stop() {
		if (mPopupWindow != null)
			mPopupWindow.dismiss();
		if (dialog != null)
			dialog.dismiss();
	}

	private void setAreaTxt(int position) {
		currentArea = arealist.get(position);
		areaTxt.setText(currentArea.getName());
	}

	private void getAreas() {
		// The local list is used first, and the network is queried only when that list is null or
		// empty.
		arealist = new AreaFace(this).getLocalList();
		if (arealist != null && arealist.size() > 0) {
			autoArea();
		} else {
			AreaFace areaface = new AreaFace(this);
			areaface.getList(new OnHttpbackLinstener() {
				@Override
				public void onBack(HttpRsq rsq) {
					// Error -500 and other failures show the server message, while -200 is ignored
					// without a toast.
					if (rsq.error == 1) {
						arealist = (List<Area>) rsq.data;
						autoArea();
					} else if (rsq.error == -500) {
						if (arealist == null || arealist.size() == 0) {
							ToastUtils
									.getToast(RegActivity.this, rsq.errmsg + "");
						}
					} else if (rsq.error == -200) {

					} else {
						ToastUtils.getToast(RegActivity.this, rsq.errmsg + "");
					}
				}
			});
		}
	}

	private void autoArea() {
		// Every area whose code equals the saved code is selected in turn, so the last match wins,
		// and with no match currentArea stays unchanged.
		String areacode = (String) BaseApplication.getSPObject("spArea", "");
		if (areacode == null || arealist == null)
			return;
		for (int i = 0; i < arealist.size(); i++) {
			if (areacode.equals(arealist.get(i).getCode())) {
				setAreaTxt(i);
			}
		}
	}

	private void iniLayout() {
		root = (LinearLayout) findViewById(R.id.at_login_root_layout);
		loginBtn = (Button) findViewById(R.id.at_login_btn);
		nameEdt = (EditText) findViewById(R.id.at_login_username_edt);
		codeEdit = (EditText) findViewById(R.id.at_login_code_edt);
		pwdEdt = (EditText) findViewById(R.id.at_login_pwd_edt);
		pwdEdt2 = (EditText) findViewById(R.id.at_login_pwd_edt2);
		codeBtn = (Button) findViewById(R.id.at_msg_btn);
		pwdEdt = (EditText) findViewById(R.id.at_login_pwd_edt);
		areaTxt = (TextView) findViewById(R.id.at_login_areas_txt);
		areaImg = (ImageView) findViewById(R.id.at_login_areas_state_img);
		// 缓存用户名
		String name = (String) BaseApplication.getSPObject("spName", "");
		if (name != null) {
			nameEdt.setText(name);
		}
		controlKeyboardLayout(root, loginBtn);
	}

	@SuppressLint("InflateParams")
	private void iniPopupwindow() {
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow();
			popupView = LayoutInflater.from(this).inflate(
					R.layout.tab_login_areas_popup_layout, null);
			initPopuWindow(popupView);
			numberPicker = (NumberPicker) popupView
					.findViewById(R.id.tab_login_area_numview);
			TextView okTxt = (TextView) popupView
					.findViewById(R.id.tab_login_area_ok_txt);
			okTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					numberPickerOk(v);
				}
			});
			// This runs on every dismiss path, including ok, cancel, a touch outside and stop, so
			// the arrow state always resets.
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					areaImg.setSelected(false);
				}
			});
		}
	}

	private void initPopuWindow(View view) {
		// The width is five sixths of the screen, e.g. 1080 px gives 900 px.
		mPopupWindow = new PopupWindow(view, KScreen.screenSize.x * 5 / 6,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.sheet_choosetime));
		// With a background drawable set, outside touches and focus let a tap outside or the back
		// key close the popup.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
	}

	/**
	 * time is in seconds and the button stays disabled until onFinish.
	 */
	private void timeout(int time) {
		codeBtn.setEnabled(false);
		codeBtn.setTextColor(getResources().getColor(R.color.text_ccc));
		// Each call replaces the field, so onDestroy cancels only the most recent countdown.
		timer = new CountDownTimer(time * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division rounds down, for example 59400 ms left shows 59.
				long seconds = millisUntilFinished / 1000;
				codeBtn.setText("重发短信 " + seconds);
			}

			@Override
			public void onFinish() {
				codeBtn.setEnabled(true);
				codeBtn.setTextColor(getResources()
						.getColor(R.color.main_green));
				codeBtn.setText("重发短信");
			}
		};
		timer.start();
	}
}
