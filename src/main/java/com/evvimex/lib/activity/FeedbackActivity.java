/*
 * Sends free-text feedback. The shared form layout is reduced to one multi-line box, and submit
 * rejects empty or whitespace-only text before calling UserFace.feedback. The screen closes only
 * after success; otherwise requestResult shows the server's message and the text stays for another
 * try.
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

//意见反馈
public class FeedbackActivity extends BaseActivity {
	private EditText contentEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_form);
		TitleUtils.IniTitle(this, "意见反馈", null);
		contentEdt = (EditText) findViewById(R.id.form_edt1);
		contentEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		contentEdt.setHint("请输入您的意见或建议");
		// The layout has three boxes and only the first is needed.
		findViewById(R.id.form_edt2).setVisibility(View.GONE);
		findViewById(R.id.form_edt3).setVisibility(View.GONE);
	}

	public void submit(View view) {
		String content = contentEdt.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.getToast(this, "请输入反馈内容");
			return;
		}
		new UserFace(this).feedback(content, new OnHttpbackLinstener() {
			@Override
			public void onBack(HttpRsq rsq) {
				if (requestResult(FeedbackActivity.this, rsq, null)) {
					ToastUtils.getToast(FeedbackActivity.this, "提交成功，感谢您的反馈");
					finish();
				}
			}
		});
	}
}
