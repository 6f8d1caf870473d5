/*
 * Lets a signed-in user change their password. The OK button checks the three fields on the
 * device, then starts AmendPwdTask with the old and new password and gives it the handler. On that
 * handler, messages 90 and 91 report success or failure, after BaseActivity.handleCommonMessage
 * has consumed any code shared across screens.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalvivio.jatax.asynctasks.AmendPwdTask;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 修改密码（已登录）
 */
public class AmendPasswordActivity extends BaseActivity {

	private Context context;
	private EditText oldPwdEdit, newPwdEdit, newPwd2Edit;
	private Button okButton;

	/**
	 * Shared codes such as 999 or 71 stop here; the handler itself is passed along so the 403
	 * dialog in BaseActivity gets it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			case 90: // 修改成功
				ToastUtil.showToast(context, getString(R.string.reset_success));
				finish();
				break;
			case 91: // 修改失败
				// msg.obj supplies the reason, appended after the fixed failure prefix; the screen
				// stays open so the user can retry.
				ToastUtil.showToast(context, getString(R.string.reset_fail) + msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amend_password);
		// Kept so the anonymous listener and handler can reach the activity for toasts and for
		// starting the task.
		context = this;
		setTitleText(getIntent().getStringExtra("title"));
		oldPwdEdit = (EditText) findViewById(R.id.amend_et_oldpwd);
		newPwdEdit = (EditText) findViewById(R.id.amend_et_newpwd);
		newPwd2Edit = (EditText) findViewById(R.id.amend_et_newpwd2);
		okButton = (Button) findViewById(R.id.amend_btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field is trimmed first, so leading or trailing spaces are never part of the
				// password and do not count towards the length limits.
				String oldPwd = oldPwdEdit.getText().toString().trim();
				String newPwd = newPwdEdit.getText().toString().trim();
				String newPwd2 = newPwd2Edit.getText().toString().trim();
				// 原密码不能为空，新密码6-16位，两次输入的新密码一致
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)
						|| newPwd.length() > 16 || newPwd.length() < 6) {
					// One message covers both an empty field and a bad length: a five-character
					// new password fails here, a sixteen-character one passes.
					ToastUtil.showToast(context, getString(R.string.password_length_wrong));
					return;
				}
				// Compared after trimming, so "abc123 " in the confirmation field matches
				// "abc123".
				if (!newPwd.equals(newPwd2)) {
					ToastUtil.showToast(context, getString(R.string.password2_wrong));
					return;
				}
				// Arguments go old password first, then new; the handler above treats 90 as
				// success and 91 as failure.
				new AmendPwdTask(context, handler).execute(oldPwd, newPwd);
			}
		});
	}
}
