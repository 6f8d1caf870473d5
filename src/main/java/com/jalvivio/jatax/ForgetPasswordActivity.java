/*
 * Resets a password by SMS code. The captcha button checks the account (6–16 characters) and an
 * 11-digit mobile number, then requests a code. A success reply starts a one-second Timer whose
 * task, on the timer's own thread, posts message 1003 back to the handler. The handler then
 * updates the button text on the UI thread and re-enables the button when the count reaches zero.
 * The reset button validates every field in order, showing the first failing rule, and then sends
 * AmendPasswordTask; success closes the screen. onDestroy cancels any running timer.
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
import android.widget.RelativeLayout;

import com.jalvivio.jatax.asynctasks.AmendPasswordTask;
import com.jalvivio.jatax.asynctasks.GetAmendPadSmsCodeTask;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改密码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private EditText accountEdit, mobileEdit, captchaEdit, passwordEdit, password2Edit;
    private Button captchaButton, amendButton;
    private String account, mobile, captcha, password, password2;//账户，手机号码,验证码,密码
    private Context context;

    /**
     * Non-null only while a countdown runs; set on a code-request success and cleared when the
     * count ends.
     */
    private Timer timer;

    private CountdownTask countdownTask;

    /**
     * Seconds left before a new code can be requested; it goes back to 60 only when a countdown
     * finishes.
     */
    private int countdown = 60;
    /**
     * Checked by CountdownTask so ticks stop posting once the handler has ended the countdown.
     */
    private boolean countingDown = false;

    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // When handleCommonMessage reports the message as handled, the switch below is
            // skipped.
            if (handleCommonMessage(msg, handler))
                return;

            switch (msg.what) {
                case 48:// 获取验证码成功
                    ToastUtil.showToast(context, getString(R.string.login_send_yanzhengma));
                    // A second success reply, after the loading dialog was cancelled and the
                    // button tapped again, replaces the running timer.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    countdownTask = new CountdownTask();
                    // The first tick fires immediately, then once per second, so the button shows
                    // 60 right after the request succeeds.
                    timer.schedule(countdownTask, 0, 1000);
                    countingDown = true;
                    // The button stays unclickable until the countdown reaches zero, blocking
                    // repeat requests.
                    captchaButton.setClickable(false);
                    break;
                case 49:// 获取验证码失败
                    // The failure reason is shown as received, with no prefix.
                    String message = (String) msg.obj;
                    ToastUtil.showToast(context, message);
                    break;
                case 92:// 修改密码成功
                    ToastUtil.showToast(context, getString(R.string.reset_success));
                    finish();
                    break;
                case 93:// 修改密码失败
                    ToastUtil.showToast(context, getString(R.string.reset_fail)+msg.obj);
                    break;
                case 1003:// 定时
                    // Trace: ticks show 60, 59, … 1, decrementing after each display; the tick
                    // that finds 0 restores the button and resets to 60, so about 60 seconds pass
                    // in all.
                    if (countdown <= 0) {
                        captchaButton.setClickable(true);
                        countingDown = false;
                        countdown = 60;
                        captchaButton.setText(getString(R.string.login_reget_yanzhengma));
                        // Cancelling the timer stops further ticks and ends its thread. The next
                        // successful request creates a new timer and task.
                        timer.cancel();
                        timer = null;
                    } else {
                        captchaButton.setText(countdown-- + getString(R.string.second));
                    }
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Runs on the Timer's background thread, so it only posts a message and leaves all view
     * changes to the handler.
     */
    private class CountdownTask extends TimerTask {

        @Override
        public void run() {
            if (countingDown) {
                handler.sendEmptyMessage(1003);
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_getcaptcha:
                    account = accountEdit.getText().toString().trim();
                    mobile = mobileEdit.getText().toString().trim();
                    // An account of 6 to 16 characters passes; "abc" (3) or a 17-character account
                    // shows the account-length message.
                    if (!TextUtils.isEmpty(account) && account.length() <= 16 && account.length() >= 6) {
                        // The anchored pattern needs exactly eleven digits and nothing else, so
                        // "1380013800" (10 digits) or a number with spaces fails.
                        if (!TextUtils.isEmpty(mobile) && mobile.matches("^\\d{11}$")) {
                            new GetAmendPadSmsCodeTask(context, handler).execute(account, mobile);
                        } else {
                            ToastUtil.showToast(context, getString(R.string.mobile_length_wrong));
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.account_length_wrong));
                    }

                    break;
                case R.id.btn_amend:
                    account = accountEdit.getText().toString().trim();
                    captcha = captchaEdit.getText().toString().trim();
                    mobile = mobileEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    password2 = password2Edit.getText().toString().trim();
                    // The checks run in order (account, mobile, code, both passwords filled,
                    // passwords equal), and only the first failure is reported.
                    if (!TextUtils.isEmpty(account)&& account.length() <= 16 && account.length() >= 6) {
                        if (!TextUtils.isEmpty(mobile) && (mobile.matches("^\\d{11}$"))) {
                            // The code must be exactly six characters.
                            if (!TextUtils.isEmpty(mobile) && !TextUtils.isEmpty(captcha) && captcha.length() == 6) {
                                if (!TextUtils.isEmpty(password) && !TextUtils.isEmpty(password2)) {
                                    // Both entries are trimmed before comparing, so leading or
                                    // trailing spaces do not cause a mismatch.
                                    if (password.equals(password2)) {
                                        new AmendPasswordTask(context, handler).execute(account, mobile, captcha, password);
                                    } else {
                                        ToastUtil.showToast(context, getString(R.string.password2_wrong));
                                    }
                                } else {
                                    ToastUtil.showToast(context, getString(R.string.password_length_wrong));
                                }
                            } else {
                                ToastUtil.showToast(context, getString(R.string.login_check_yanzhengma));
                            }
                        } else {
                            ToastUtil.showToast(context, getString(R.string.mobile_length_wrong));
                        }
                    } else {
                        ToastUtil.showToast(context, getString(R.string.account_length_wrong));
                    }

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password);
        context = this;
        initViews();
    }

    private void initViews() {
        setTitleText(getString(R.string.forget_password2));
        rootLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        accountEdit = (EditText) findViewById(R.id.et_account);
        mobileEdit = (EditText) findViewById(R.id.et_moblie);
        captchaEdit = (EditText) findViewById(R.id.et_captcha);
        passwordEdit = (EditText) findViewById(R.id.et_passwd);
        password2Edit = (EditText) findViewById(R.id.et_passwd2);
        captchaButton = (Button) findViewById(R.id.btn_getcaptcha);
        amendButton = (Button) findViewById(R.id.btn_amend);

        captchaButton.setOnClickListener(clickListener);
        amendButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        // A countdown still running when the screen goes ends with it.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

}
