/*
 * Registers a personal or an enterprise account; the mode is switched through a popup that posts
 * 1001 or 1002 back to the shared handler. Each button starts an async task that reports to that
 * handler. The username check and the taxpayer-number check set flags that the submit path needs
 * before it sends a registration task. When submit finds a check missing, it runs that check with
 * submitting set, and the handler's success branch carries on, so one tap can chain check, check
 * and register. A Timer drives a 60-second cooldown on the SMS code button by posting 1003 ticks.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.CheckNSRSBHAsynTask;
import com.jalvivio.jatax.asynctasks.CheckUsernameAsynTask;
import com.jalvivio.jatax.asynctasks.GetRegisteSmsCodeTask;
import com.jalvivio.jatax.asynctasks.Registe4EnterpriseAsynTask;
import com.jalvivio.jatax.asynctasks.Registe4PersonalAsynTask;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.RegisterTypePopupWindow;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册，分为个人账户注册和企业账户注册
 */
public class RegisteActivity extends BaseActivity {
	private EditText accountInput;
	private EditText passwordInput;
	private EditText password2Input;
	private EditText nsrsbhInput;
	private EditText mobileInput;
	private EditText captchaInput;
	private Context context;
	private Button okButton;
	private Button hadAccountButton;
	private Button checkAccountButton;
	private Button checkNsrsbhButton;
	private Button captchaButton;
	private RelativeLayout typeLayout;
	private View divider;
	private TextView typeView;
	private TextView enterpriseNameView;

	private boolean personalMode = true; // true个人账户，false企业账户
	private RegisterTypePopupWindow typePopup;
	private RelativeLayout nsrsbhLayout;
	/**
	 * Set only by a successful username reply (65) and cleared whenever the account text changes,
	 * so an edited name is checked again before registering.
	 */
	private boolean accountChecked;
	/**
	 * Set only by a successful taxpayer-number reply (67) and cleared on any edit of that field,
	 * mirroring accountChecked.
	 */
	private boolean nsrsbhChecked;
	/**
	 * Tells the handler whether a check reply belongs to a submit tap, so it should continue to
	 * registration, or to a standalone check button, so it only shows a toast.
	 */
	private boolean submitting;
	private String username;
	private String taxpayerId;
	private String password;
	private String mobile;
	private String captcha;
	/**
	 * countingDown decides whether timer ticks post anything; countdownSeconds is the value the
	 * next tick shows and is read and changed only in the handler.
	 */
	private boolean countingDown = false;
	private int countdownSeconds = 60;
	private CountdownTask countdownTask;
	private Timer countdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe);
		setTitleText(getString(R.string.registe));
		context = this;

		accountInput = (EditText) findViewById(R.id.registe_et_account);
		passwordInput = (EditText) findViewById(R.id.registe_et_passwd);
		password2Input = (EditText) findViewById(R.id.registe_et_passwd2);
		nsrsbhInput = (EditText) findViewById(R.id.registe_et_nsrsbh);
		captchaInput = (EditText) findViewById(R.id.registe_et_captcha);
		okButton = (Button) findViewById(R.id.registe_btn_ok);
		hadAccountButton = (Button) findViewById(R.id.registe_btn_hadaccount);
		checkAccountButton = (Button) findViewById(R.id.registe_btn_check_account);
		checkNsrsbhButton = (Button) findViewById(R.id.registe_btn_check_nsrsbh);
		captchaButton = (Button) findViewById(R.id.registe_btn_getcaptcha);
		enterpriseNameView = (TextView) findViewById(R.id.registe_tv_enterprisename);
		nsrsbhLayout = (RelativeLayout) findViewById(R.id.registe_rl_nsrsbh);
		divider = findViewById(R.id.registe_divider);
		typeView = (TextView) findViewById(R.id.registe_tv_type);
		mobileInput = (EditText) findViewById(R.id.registe_et_moblie);
		typeLayout = (RelativeLayout) findViewById(R.id.registe_rl_type);

		refreshTypeView();

		okButton.setOnClickListener(clickListener);
		hadAccountButton.setOnClickListener(clickListener);
		checkAccountButton.setOnClickListener(clickListener);
		checkNsrsbhButton.setOnClickListener(clickListener);
		typeLayout.setOnClickListener(clickListener);
		captchaButton.setOnClickListener(clickListener);

		// Editing either field voids its earlier check result through the watchers below.
		accountInput.addTextChangedListener(new TextWatcher() {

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
				accountChecked = false;
			}
		});
		nsrsbhInput.addTextChangedListener(new TextWatcher() {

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
				nsrsbhChecked = false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		// A countdown still running when the screen goes ends with it.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Personal mode hides the taxpayer-number row and its divider; enterprise mode shows both.
	 */
	private void refreshTypeView() {
		typeView.setText(personalMode ? getString(R.string.personal_account)
				: getString(R.string.enterprise_account));
		divider.setVisibility(personalMode ? View.GONE : View.VISIBLE);
		nsrsbhLayout.setVisibility(personalMode ? View.GONE : View.VISIBLE);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.registe_btn_hadaccount: // 已有账户,直接登录
				finish();
				break;
			case R.id.registe_btn_check_nsrsbh: // 检查纳税人识别号是否有效
				taxpayerId = nsrsbhInput.getText().toString().trim();
				// Clearing submitting makes the reply only report validity, instead of continuing
				// a registration left over from an earlier submit tap.
				submitting = false;
				new CheckNSRSBHAsynTask(context, handler)
						.execute(taxpayerId);
				break;
			case R.id.registe_btn_check_account: // 检查用户名是否可用
				submitting = false;
				username = accountInput.getText().toString().trim();
				new CheckUsernameAsynTask(context, handler)
						.execute(username);
				break;
			case R.id.registe_btn_ok: // 点击注册按钮
				// Marked before any check runs, so the 65 and 67 replies know to continue the
				// chain.
				submitting = true;
				username = accountInput.getText().toString().trim();
				password = passwordInput.getText().toString().trim();
				String password2 = password2Input.getText().toString().trim();
				// The trimmed username must be 6 to 16 characters; e.g. "abc12" (5) or any
				// 17-character name stops here with a toast.
				if (TextUtils.isEmpty(username) || username.length() > 16
						|| username.length() < 6) {
					ToastUtil
							.showToast(context,
									getString(R.string.account_length_wrong));
					return;
				}
				if (TextUtils.isEmpty(password) || password.length() > 16
						|| password.length() < 6) {
					ToastUtil
							.showToast(
									context,
									getString(R.string.password_length_wrong));
					return;
				}
				// The confirmation must equal the password after trimming; an empty confirmation
				// fails here.
				if (TextUtils.isEmpty(password) || TextUtils.isEmpty(password2)
						|| !password.equals(password2)) {
					ToastUtil.showToast(context,
							getString(R.string.password2_wrong));
					return;
				}
				taxpayerId = nsrsbhInput.getText().toString().trim();
				// Only enterprise mode needs a taxpayer number; personal registration does not
				// send one.
				if (!personalMode && TextUtils.isEmpty(taxpayerId)) {
					ToastUtil.showToast(context,
							getString(R.string.nsrsbh_cantbe_null));
					return;
				}
				captcha = captchaInput.getText().toString().trim();
				mobile = mobileInput.getText().toString().trim();
				if (TextUtils.isEmpty(captcha) || TextUtils.isEmpty(mobile)) {
					captcha = "";
					mobile = "";
				}
				mobile = mobileInput.getText().toString().trim();
				captcha = captchaInput.getText().toString().trim();
				// 如果手机号为空，则验证码可以为空，否则验证码不得为空
				if (TextUtils.isEmpty(mobile) || mobile.matches("^\\d{11}$")) {
				} else {
					ToastUtil.showToast(context,
							getString(R.string.mobile_length_wrong));
					return;
				}
				// The mobile number is optional, but if given it must be exactly 11 digits
				// (checked above) and the code exactly 6 characters; an empty mobile lets an empty
				// code through.
				if(!TextUtils.isEmpty(mobile)&&(TextUtils.isEmpty(captcha)||captcha.length()!=6)){
					ToastUtil.showToast(context,
							getString(R.string.login_check_yanzhengma));
					return;
				}
				// Without a passed username check, the check runs now and this tap returns;
				// because submitting is true, its 65 reply resumes registration.
				if (!accountChecked) {
					new CheckUsernameAsynTask(context, handler)
							.execute(username);
					return;
				}
				if (personalMode) {
					new Registe4PersonalAsynTask(context, handler).execute(
							username, password, mobile, captcha);
				} else {
					// Enterprise registration also needs a passed taxpayer-number check; its 67
					// reply sends the registration once it succeeds.
					if (!nsrsbhChecked) {
						new CheckNSRSBHAsynTask(context, handler)
								.execute(taxpayerId);
					} else {
						new Registe4EnterpriseAsynTask(context, handler)
								.execute(username, password, taxpayerId,
										mobile, captcha);
					}
				}
				break;
			case R.id.registe_btn_getcaptcha:
				mobile = mobileInput.getText().toString().trim();
				// The code request needs exactly 11 digits; e.g. twelve digits or any letter gives
				// a toast and no task starts.
				if (TextUtils.isEmpty(mobile) || !mobile.matches("^\\d{11}$")) {
					ToastUtil.showToast(context,
							getString(R.string.mobile_length_wrong));
				} else {
					new GetRegisteSmsCodeTask(context, handler).execute(mobile);
				}
				break;
			case R.id.registe_rl_type: // 点击类型
				// The popup is built once and reused; it receives the handler, so the chosen type
				// arrives as 1001 or 1002.
				if (typePopup == null) {
					typePopup = new RegisterTypePopupWindow(context, handler);
				}
				typePopup.showAsDropDown(typeLayout, 0, -2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared by every task, the type popup and the countdown timer; messages that
	 * handleCommonMessage does not take are matched on msg.what.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			if (!handleCommonMessage(msg, handler)) {
				switch (msg.what) {
				// Username available. During a submit this repeats the submit button's
				// registration branch: personal mode registers at once, and enterprise mode first
				// needs the taxpayer check.
				case 65:
					accountChecked = true;
					if (submitting) {
						if (personalMode) {
							new Registe4PersonalAsynTask(context, handler)
									.execute(username, password, mobile,
											captcha);
						} else {
							if (!nsrsbhChecked) {
								new CheckNSRSBHAsynTask(context, handler)
										.execute(taxpayerId);
							} else {
								new Registe4EnterpriseAsynTask(context, handler)
										.execute(username, password,
												taxpayerId, mobile, captcha);
							}
						}
					} else {
						ToastUtil.showToast(context,
								getString(R.string.account_available));
					}
					break;
				// Username rejected: the flag is cleared and msg.obj is appended to the toast; a
				// pending submit stops here.
				case 66:
					accountChecked = false;
					ToastUtil.showToast(context,
							getString(R.string.account_unavailable)
									+ msg.obj);
					break;
				case 48:
					ToastUtil
							.showToast(
									context,
									getString(R.string.login_send_yanzhengma));
					// Ticks start immediately and repeat every 1000 ms. The button stays
					// unclickable until the countdown reaches 0. A second success reply, after the
					// loading dialog was cancelled and the button tapped again, replaces the
					// running timer.
					if (countdownTimer != null) {
						countdownTimer.cancel();
					}
					countdownTimer = new Timer();
					countdownTask = new CountdownTask();
					countdownTimer.schedule(countdownTask, 0, 1000);
					countingDown = true;
					captchaButton.setClickable(false);
					break;
				// The SMS code request failed; msg.obj is shown as the message text and no
				// countdown starts.
				case 49:
					String errorInfo = (String) msg.obj;
					ToastUtil.showToast(context, errorInfo);
					break;
				// Taxpayer number valid: msg.obj is shown as the enterprise name. On the submit
				// path the username check has already passed before this check is sent, so
				// registration can go out directly.
				case 67:
					nsrsbhChecked = true;
					enterpriseNameView.setText((CharSequence) msg.obj);
					ToastUtil.showToast(context,
							getString(R.string.nsrsbh_success));
					if (submitting) {
						new Registe4EnterpriseAsynTask(context, handler)
								.execute(username, password, taxpayerId,
										mobile, captcha);
					}
					break;
				case 68:
					nsrsbhChecked = false;
					ToastUtil.showToast(context,
							getString(R.string.nsrsbh_unavailable)
									+ msg.obj);
					break;
				// Registration succeeded: msg.obj fills the format string and the screen closes; a
				// failure (11) keeps the screen open for another try.
				case 10:
					ToastUtil.showFormattedToast(context,
							getString(R.string.registe_success), new Object[] { msg.obj });
					finish();
					break;
				case 11:
					ToastUtil.showFormattedToast(context,
							getString(R.string.registe_fail), new Object[] { msg.obj });
					break;
				// Both mode switches keep whatever was typed; in personal mode the hidden taxpayer
				// field is simply not sent.
				case 1001:
					personalMode = true;
					refreshTypeView();
					break;
				case 1002:
					personalMode = false;
					refreshTypeView();
					break;
				case 1003:
					// Each tick shows the current value, then decrements it. 60 shows first and 1
					// on the sixtieth tick; the sixty-first tick, about 60 s after the start,
					// finds 0 and restores the button.
					if (countdownSeconds > 0) {
						captchaButton.setText(String
								.valueOf(countdownSeconds--)
								+ getString(R.string.second));
					} else {
						captchaButton.setClickable(true);
						countingDown = false;
						countdownSeconds = 60;
						captchaButton
								.setText(getString(R.string.login_reget_yanzhengma));
						// Cancelling the timer stops further 1003 posts and ends its thread.
						// countingDown is already false, so a tick that is still pending posts
						// nothing.
						countdownTimer.cancel();
						countdownTimer = null;
					}
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Runs on the Timer's own thread, so it only posts 1003; the countdown state changes on the
	 * thread the handler was created on.
	 */
	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			if (countingDown) {
				handler.sendEmptyMessage(1003);
			}
		}
	}
}
