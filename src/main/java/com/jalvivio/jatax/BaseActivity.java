/*
 * Base for the app's screens. Each instance joins ActivityStack in onCreate and leaves it in
 * onDestroy, and helpers fill in the shared title bar: the title, a right text button, a search
 * button and the back button. Subclass handlers call handleCommonMessage first; it consumes the
 * codes shared across screens and returns false for the rest, so the subclass switch handles only
 * its own codes.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.common.ActivityStack;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 所有界面的基类：标题栏（title_bar）与公共消息处理
 */
public class BaseActivity extends Activity {

	/** 日志标签 */
	protected String tag = getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added after super.onCreate and removed before super.onDestroy, so the stack holds the
		// activity only between those two points.
		ActivityStack.getInstance().add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().remove(this);
		super.onDestroy();
	}

	/**
	 * 设置标题，须在setContentView之后调用
	 */
	public void setTitleText(String title) {
		// findViewById finds nothing before setContentView, so an earlier call fails on a null
		// view.
		TextView titleView = (TextView) findViewById(R.id.head_title);
		titleView.setText(title);
	}

	/**
	 * 显示标题栏右侧的文字按钮
	 */
	public void setHeadButton(String text, View.OnClickListener listener) {
		Button button = (Button) findViewById(R.id.head_textBtn);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示标题栏右侧的文字按钮（使用布局中的文字）
	 */
	public void setRightButtonListener(View.OnClickListener listener) {
		View button = findViewById(R.id.head_textBtn);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示标题栏右侧的搜索按钮
	 */
	public void setSearchButtonListener(View.OnClickListener listener) {
		View button = findViewById(R.id.head_search);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * 标题栏返回按钮（head_back 的 android:onClick）
	 */
	public void clickBackBtn(View view) {
		finish();
	}

	/**
	 * 公共消息处理：999（arg1 为状态码，obj 为说明）、账户升级的 69/70/998、注销的 71
	 * 
	 * @return 已处理返回true
	 */
	public boolean handleCommonMessage(Message msg, Handler handler) {
		// A null obj becomes an empty string, so a 401 without text falls back to the built-in
		// sign-in prompt.
		String text = msg.obj == null ? "" : msg.obj.toString();
		switch (msg.what) {
		case 999:
			// For 999, arg1 works like an HTTP status: 401 shows the text and opens LoginActivity,
			// 403 opens the DialogUtils dialog with the caller's handler, and any other value only
			// shows the text.
			switch (msg.arg1) {
			case 401: // 未登录
				ToastUtil.showToast(this, TextUtils.isEmpty(text) ? "您尚未登录，请先登录" : text);
				startActivity(new Intent(this, LoginActivity.class));
				break;
			case 403: // 需要企业账户
				DialogUtils.showNetworkCheckDialog(this, handler);
				break;
			default:
				ToastUtil.showToast(this, text);
				break;
			}
			// 999 always counts as handled, whatever arg1 is.
			return true;
		case 69: // 升级成功
		case 70: // 升级失败
			ToastUtil.showToast(this, text);
			return true;
		// Consumed with no feedback, so subclasses never see 998.
		case 998: // 取消升级
			return true;
		case 71: // 注销成功
			// Login info is cleared before the broadcast, so a receiver reading AppState already
			// sees the signed-out state.
			AppState.getInstance().setLoginInfo(null);
			// 通知主界面（MainActivity.LoginReceiver）恢复未登录的标题
			sendBroadcast(new Intent("com.jalvivio.jatax.login_receiver"));
			ToastUtil.showToast(this, "注销成功");
			return true;
		default:
			// Unknown codes return false, so the caller's own switch runs.
			return false;
		}
	}
}
