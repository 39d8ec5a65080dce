/*
 * Changes the login password using the three boxes of the shared form layout: old password, new
 * password and repeat. submit checks that both passwords are filled and that the repeat matches
 * before calling UserFace.editPwd. On success it replaces the saved password so the stored value
 * matches the server.
 */
package com.evvimex.lib.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.R;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.SPUtils;
import com.evvimex.lib.utils.TitleUtils;
import com.evvimex.lib.utils.UtilsString;

//修改密码
public class EditPasswordActivity extends BaseActivity {
	private EditText oldEdt, pwdEdt, pwdEdt2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_form);
		TitleUtils.IniTitle(this, "修改密码", null);
		oldEdt = (EditText) findViewById(R.id.form_edt1);
		pwdEdt = (EditText) findViewById(R.id.form_edt2);
		pwdEdt2 = (EditText) findViewById(R.id.form_edt3);
	}

	public void submit(View view) {
		String old = oldEdt.getText().toString().trim();
		final String pwd = pwdEdt.getText().toString().trim();
		if (TextUtils.isEmpty(old) || TextUtils.isEmpty(pwd)) {
			ToastUtils.getToast(this, "请输入原密码和新密码");
		} else if (!pwd.equals(pwdEdt2.getText().toString().trim())) {
			ToastUtils.getToast(this, "两次输入的密码不一致");
		} else {
			new UserFace(this).editPwd(old, pwd, new OnHttpbackLinstener() {
				@Override
				public void onBack(HttpRsq rsq) {
					if (requestResult(EditPasswordActivity.this, rsq, null)) {
						// The new password is saved as its MD5 hash under "spPwd", the same key
						// that logout blanks.
						SPUtils.put(EditPasswordActivity.this, "spPwd", UtilsString.MD5(pwd));
						ToastUtils.getToast(EditPasswordActivity.this, "密码修改成功");
						finish();
					}
				}
			});
		}
	}
}
