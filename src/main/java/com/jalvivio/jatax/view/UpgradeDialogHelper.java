/*
 * Builds and at once shows a non-cancellable upgrade dialog that collects a mobile number, a role
 * from a radio group and an SMS code. The get-code button starts GetUpgradeSmsCodeTask, whose
 * reply reaches countdownHandler: 48 starts a sixty-second countdown driven by a Timer that posts
 * 1003 every second, 49 shows the error text. OK runs UserUpgradeAsynTask with the caller's
 * handler and closes; Cancel closes and sends 998. updateUserType must run before each request so
 * userType and hasDuty reflect the current radio choice.
 */
package com.jalvivio.jatax.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvivio.jatax.HelpDetailsActivity;
import com.jalvivio.jatax.R;
import com.jalvivio.jatax.asynctasks.GetUpgradeSmsCodeTask;
import com.jalvivio.jatax.asynctasks.UserUpgradeAsynTask;
import com.jalvivio.jatax.bean.LoginInfoBean;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.AppConfig;
import com.jalvivio.jatax.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @title 在线升级弹出框
 * 
 */
public class UpgradeDialogHelper {
	private Dialog dialog;
	private Context context;
	private Button okButton;
	private Button cancelButton;
	private Button getSmsButton;
	private EditText mobileEdit, smsCodeEdit;
	private String smsCode, mobile;
	private TextView helpTextView;
	private MyRadioGroup radioGroup;
	private boolean counting = false;//是否获取过验证码
	private boolean hasDuty = true;
	
	private Timer timer;
	private CountdownTask countdownTask;
	private int secondsLeft = 60;// 获取验证码后，倒数计时器的时间
	private String userType="";//身份
	
	/**
	 * Created on the constructing thread, normally the UI thread, so it can update the button even
	 * though the countdown ticks arrive from the Timer's own thread.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// 发送验证码成功
			case 48:
				ToastUtil.showToast(context, context
						.getString(R.string.login_send_yanzhengma));
				// A code sent again, when the button was tapped twice before the first reply,
				// replaces the running countdown.
				stopTimer();
				// A fixed-rate tick with no delay means the first 1003 arrives immediately,
				// showing the full sixty seconds at once.
				timer = new Timer();
				countdownTask = new CountdownTask();
				timer.schedule(countdownTask, 0, 1000);
				counting = true;
				getSmsButton.setClickable(false);
				break;
			// 发送验证码失败
			case 49:
				ToastUtil.showToast(context, (String) msg.obj);
				break;
			case 1003:
				// Counting down from 60, the ticks show 60, 59, … 1; the next tick finds zero,
				// resets the counter to 60, re-enables the button and stops the Timer, about sixty
				// seconds after the code was sent.
				if (secondsLeft <= 0) {
					getSmsButton.setClickable(true);
					counting = false;
					secondsLeft = 60;
					getSmsButton.setText(context
							.getString(R.string.login_reget_yanzhengma));
					countdownTask.cancel();
					stopTimer();
				} else
					getSmsButton.setText(String.valueOf(secondsLeft--)
							+ context.getString(R.string.second));
				break;
			}
		}
	};
	

	public UpgradeDialogHelper(final Context context, final Handler handler) {
		this.context = context;
		dialog = new Dialog(context, R.style.add_dialog);
		// The dialog is shown before its content is set, so constructing the helper is enough to
		// display it; show is only needed to reopen it.
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_upgrade);
		dialog.getWindow().setLayout(
				(int) (AppConfig.getInstance().getScreenWidth() * 0.8f),
				LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);

		okButton = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		cancelButton = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		getSmsButton = (Button) dialog.findViewById(R.id.upgrade_btn_getsms);
		mobileEdit = (EditText) dialog.findViewById(R.id.upgrade_et_mobile);
		helpTextView = (TextView) dialog.findViewById(R.id.textView_help);
		smsCodeEdit = (EditText) dialog.findViewById(R.id.upgrade_et_smscode);
		radioGroup = (MyRadioGroup) dialog.findViewById(R.id.upgrade_rg);
		
		LoginInfoBean info = AppState.getInstance().getLoginInfo();
		if (info != null) {
			// Prefills the number from the stored login info; with no login info the field starts
			// empty.
			mobileEdit.setText(info.getMobile() + "");
		}

		helpTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, HelpDetailsActivity.class);
				context.startActivity(intent);
			}
		});

		getSmsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mobile = mobileEdit.getText().toString().trim();
				updateUserType();
				if (hasDuty) {
					// A number passes only if it is exactly eleven digits, for example
					// 13800138000; anything else, including spaces inside, gets the length toast.
					if (TextUtils.isEmpty(mobile) || !mobile.matches("^\\d{11}$"))
						ToastUtil.showToast(context,
								context.getString(R.string.mobile_length_wrong));
					else 
						new GetUpgradeSmsCodeTask(context, countdownHandler).execute(mobile,userType);
				} else if (!hasDuty){
					ToastUtil.showToast(context, context.getString(R.string.upgrade_no_duty));
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					stopTimer();
					dialog.dismiss();
					// 998 tells the caller the dialog was closed without upgrading.
					handler.sendEmptyMessage(998);
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				smsCode = smsCodeEdit.getText().toString().trim();
				mobile = mobileEdit.getText().toString().trim();
				updateUserType();
				if (hasDuty) {
					if (TextUtils.isEmpty(mobile) || !mobile.matches("^\\d{11}$")) {
						ToastUtil.showToast(context, context
								.getString(R.string.mobile_length_wrong));
					} else if (TextUtils.isEmpty(mobile)
							|| (!TextUtils.isEmpty(smsCode) && !TextUtils
									.isEmpty(smsCode) && smsCode.length() == 6)) {
						
						new UserUpgradeAsynTask(context, handler).execute(mobile,smsCode,userType);
						// The dialog closes as soon as the upgrade task starts, so its result
						// reaches the user only through the caller's handler.
						if (dialog != null) {
							stopTimer();
							dialog.dismiss();
						}
					} else
						ToastUtil.showToast(context, context
								.getString(R.string.login_check_yanzhengma));
				} else if (!hasDuty){
					ToastUtil.showToast(context, context.getString(R.string.upgrade_no_duty));
				}
			}
		});
	}
	
	/**
	 * Maps the checked radio button to the role string sent with both requests. With no recognised
	 * button checked, hasDuty becomes false, which blocks both requests, and userType keeps
	 * whatever it held before.
	 */
	public void updateUserType(){
		switch (radioGroup.getCheckedId()) {
		case R.id.upgrade_legal:
			userType = "legal";
			hasDuty = true;
			break;
		case R.id.upgrade_finance:
			userType = "finance";
			hasDuty = true;
			break;
		case R.id.upgrade_taxagent:
			userType = "taxAgent";
			hasDuty = true;
			break;
		case R.id.upgrade_contact:
			userType = "contact";
			hasDuty = true;
			break;
		default:
			hasDuty = false;
			break;
		}
	}

	/**
	 * Reopens the dialog after Cancel or OK dismissed it; the constructor has already shown it
	 * once.
	 */
	public void show() {
		dialog.show();
	}

	/**
	 * Cancels the countdown's timer and its thread, if one runs.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private class CountdownTask extends TimerTask {

		@Override
		public void run() {
			// Ticks are posted only while counting is true, so a tick arriving after the reset is
			// dropped.
			if (counting)
				countdownHandler.sendEmptyMessage(1003);
		}
	}
}
