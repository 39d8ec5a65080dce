/*
 * Lets the user file a complaint against the bill named by the "billno" extra. onCreate reduces
 * the shared form layout to one multi-line text box. submit checks the text and sends it through
 * UserFace, and the screen closes only once the server reports success.
 */
package com.evvimex.lib.activity;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sdcl.net.HttpRsq;
import com.sdcl.net.OnHttpbackLinstener;
import com.sdcl.utils.ToastUtils;
import com.evvimex.lib.R;
import com.evvimex.lib.face.UserFace;
import com.evvimex.lib.utils.TitleUtils;

//投诉，extra "billno"
public class AddComplainActivity extends BaseActivity {
	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_form);
		TitleUtils.IniTitle(this, "我要投诉", null);
		contentEdt = (EditText) findViewById(R.id.form_edt1);
		contentEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		contentEdt.setHint("请输入投诉内容");
		// The shared form layout has three boxes and only the first is used here, so the other two
		// are hidden.
		findViewById(R.id.form_edt2).setVisibility(View.GONE);
		findViewById(R.id.form_edt3).setVisibility(View.GONE);
	}

	public void submit(View view) {
		String content = contentEdt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.getToast(this, "请输入投诉内容");
			return;
		}
		// The bill number is read straight from the intent extra. On failure requestResult shows
		// the server message and the screen stays open, so the typed text is kept for another try.
		new UserFace(this).complain(getIntent().getStringExtra("billno"), content, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (requestResult(AddComplainActivity.this, rsq, null)) {
					ToastUtils.getToast(AddComplainActivity.this, "投诉已提交");
					finish();
				}
			}
		});
	}
}
