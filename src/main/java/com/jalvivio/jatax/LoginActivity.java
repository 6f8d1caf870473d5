/*
 * Runs the sign-in screen. It restores a remembered account name from shared preferences and
 * checks the typed account, password and, when required, a captcha. It then hands them to
 * LoginAsynTask together with the activity's handler. Results return as messages to that handler.
 * On success it stores the login info in AppState, remembers or clears the account name,
 * broadcasts the login action that MainActivity listens for, and closes with RESULT_OK. A message
 * with what 999 and arg1 550 switches the form into captcha mode.
 */
package com.jalvivio.jatax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvivio.jatax.asynctasks.LoginAsynTask;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.ImageLoader2;
import com.jalvivio.jatax.util.ToastUtil;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {

	private Activity activity;
	
	private Button loginButton;
	
	private Button registerButton;
	
	private Button forgetPasswordButton;
	
	private EditText accountEdit;
	
	private EditText passwordEdit;
	
	private CheckBox saveAccountCheckBox;

	private LinearLayout captchaLayout;

	private EditText captchaEdit;

	private ImageView captchaImage;
	private ImageView clearAccountButton;

	private ImageView clearPasswordButton;

	private SharedPreferences preferences;

	/**
	 * Its action string must equal the one MainActivity's LoginReceiver filters on, or the header
	 * there will not refresh after a login.
	 */
	private Intent loginIntent = new Intent("com.jalvivio.jatax.login_receiver");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		activity = this;
		setTitleText(getResources().getStringArray(R.array.xtsz_module)[0]);

		loginButton = (Button) findViewById(R.id.login_btn_enter);
		registerButton = (Button) findViewById(R.id.login_btn_register);
		forgetPasswordButton = (Button) findViewById(R.id.btn_forget_password);
		accountEdit = (EditText) findViewById(R.id.login_et_account);
		passwordEdit = (EditText) findViewById(R.id.login_et_passwd);
		saveAccountCheckBox = (CheckBox) findViewById(R.id.login_cb_save_account);
		captchaLayout = (LinearLayout) findViewById(R.id.login_ll_captcha);
		captchaEdit = (EditText) findViewById(R.id.login_et_captcha);
		captchaImage = (ImageView) findViewById(R.id.login_imgv_captcha);

		clearAccountButton = (ImageView) this
				.findViewById(R.id.login_del_name);
		clearPasswordButton = (ImageView) this
				.findViewById(R.id.login_del_pwd);

		initBanner();

		// LOGIN_NAME is the same key the handler writes after a successful login, so a non-empty
		// value means the user chose to be remembered.
		preferences = getSharedPreferences("APP_DATA_INFO", MODE_PRIVATE);
	    if (TextUtils.isEmpty(preferences.getString("LOGIN_NAME", ""))) {
			saveAccountCheckBox.setChecked(false);
			clearAccountButton.setVisibility(View.GONE);
		} else {
			saveAccountCheckBox.setChecked(true);
			// Visibility is set by hand because the text watchers are attached only after this
			// prefill, so they do not fire for it.
			clearAccountButton.setVisibility(View.VISIBLE);
			accountEdit.setText(preferences.getString(
					"LOGIN_NAME", ""));
		}

		loginButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		captchaImage.setOnClickListener(clickListener);
		forgetPasswordButton.setOnClickListener(clickListener);

		clearPasswordButton.setOnClickListener(clickListener);
		clearAccountButton.setOnClickListener(clickListener);

		// Each watcher shows its clear icon only while its field holds text; deleting the last
		// character hides the icon again.
		accountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearAccountButton.setVisibility(View.GONE);
				} else {
					clearAccountButton.setVisibility(View.VISIBLE);
				}
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					clearPasswordButton.setVisibility(View.GONE);
				} else {
					clearPasswordButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	private void initBanner() {
		ImageView banner = (ImageView) this
				.findViewById(R.id.login_imgv_banner);

		// 根据分辨率设置图片大小
		ViewGroup.LayoutParams lp = banner.getLayoutParams();
		int width = AppConfig.getInstance().getScreenWidth();
		// This keeps the banner at a 640:230 ratio to the width taken from getScreenWidth. Multiplying
		// before dividing keeps precision: a width of 720 gives 720*230/640 = 258 after integer
		// division.
		lp.height = width * 230 / 640;
		lp.width = width;
		banner.setLayoutParams(lp);
		// The banner's id matches no case in the shared listener, so clicking it does nothing.
		banner.setOnClickListener(clickListener);
	}

	/**
	 * One listener serves every clickable view and branches on the view id; ids not listed fall
	 * through with no effect.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			String captcha;
			switch (v.getId()) {
			case R.id.login_del_name:
				accountEdit.setText("");
				// The cached field is cleared together with the view so that both hold the same
				// value.
				account = "";
				break;
			case R.id.login_del_pwd:
				passwordEdit.setText("");
				password = "";
				break;
				case R.id.login_imgv_captcha:
				String url = "http://203.0.113.10:8081/JATaxService/captcha.jpg";
				// Tapping the image reloads the captcha from the same address the handler uses
				// when captcha mode turns on, so the user can ask for a fresh one.
				ImageLoader2.getInstance().display(url, captchaImage, false);
				break;
			case R.id.login_btn_enter:
				// Both values are trimmed, so input made only of spaces counts as empty and fails
				// the check below.
				account = accountEdit.getText().toString().trim();
				password = passwordEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					// captcha stays null unless captcha mode is on, and LoginAsynTask receives it
					// as its third argument either way.
					captcha = null;
					if (captchaRequired) {
						captcha = captchaEdit.getText().toString().trim();
						// Only 4 or 5 characters pass: "abc" (3) and "abcdef" (6) both show the
						// check_captcha toast and return before any request.
						if (TextUtils.isEmpty(captcha)
								|| captcha.length() > 5 || captcha.length() < 4) {
							ToastUtil.showToast(activity, getString(R.string.check_captcha));
							return;
						}
					}
					new LoginAsynTask(activity, handler).execute(account,
							password, captcha);
				} else {
					ToastUtil.showToast(activity, getString(R.string.account_password_cantbe_null));
				}
			break;
			case R.id.btn_forget_password:
					intent = new Intent(activity, ForgetPasswordActivity.class);
					startActivity(intent);
				break;
			case R.id.login_btn_register:
				intent = new Intent(activity, RegisteActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private String account;

	private String password;

	/**
	 * Stays false until the handler turns captcha mode on, and nothing here sets it back, so every
	 * later attempt in this activity needs a captcha.
	 */
	private boolean captchaRequired;
	
	/**
	 * Built while the activity is being constructed on the main thread, so its messages run there
	 * and may touch views.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 8:
				// The bean is stored in AppState before the greeting so that getDisplayName can
				// read it.
				LoginInfoBean info = (LoginInfoBean) msg.obj;
				AppState.getInstance().setLoginInfo(info);

				// 登录成功
				String name = AppState.getInstance().getDisplayName();
				if (!TextUtils.isEmpty(name)) {
					ToastUtil.showToast(activity, getString(R.string.login_success) +","+ name);
				} else {
					ToastUtil.showToast(activity, getString(R.string.login_success));
				}

				// 记住并保存用户名
				if (saveAccountCheckBox.isChecked()) {
					preferences.edit()
							.putString("LOGIN_NAME", accountEdit.getText().toString())
							.commit();
				} else {
					// Unchecking the box writes an empty name, which on the next launch leaves the
					// box unchecked and the field blank.
					preferences.edit()
					.putString("LOGIN_NAME", "").commit();
				}

				// 发送登录广播
				sendBroadcast(loginIntent);

				// RESULT_OK tells a caller that started this screen for a result that login
				// succeeded; the overridden finish then plays the close animation.
				setResult(RESULT_OK);
				finish();
				break;
			case 9:
				// obj is appended to the login_fail text as it is, so the reason sent by the task
				// appears right after it.
				ToastUtil.showToast(activity, getString(R.string.login_fail)+msg.obj);
				break;
			case 999:
				// All other 999 messages, like unknown what values, go to handleCommonMessage;
				// only arg1 550 reveals the captcha row and loads a first image.
				if (msg.arg1 != 550) {
					handleCommonMessage(msg, handler);
					break;
				} else {
					captchaRequired = true;
					captchaLayout.setVisibility(View.VISIBLE);
					String url = "http://203.0.113.10:8081/JATaxService/captcha.jpg";
					ImageLoader2.getInstance().display(url, captchaImage, false);
					break;
				}
				default:
					handleCommonMessage(msg, handler);
				break;
			}
		}
	};

	public void finish() {
		super.finish();
		// An enter animation of 0 and an exit of activity_close give every way of leaving this
		// screen the same exit animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
}
