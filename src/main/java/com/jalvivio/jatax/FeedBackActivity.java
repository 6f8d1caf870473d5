/*
 * Collects free-text feedback and submits it. Tapping the commit button trims the text, shows a
 * prompt when nothing is left, and otherwise sends it with FeedBackAsynTask. The task's reply
 * reaches the handler, which closes the screen on success or shows the failure reason and stays
 * open so the user can try again.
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

import com.jalvivio.jatax.asynctasks.FeedBackAsynTask;
import com.jalvivio.jatax.util.ToastUtil;

/**
 * 意见反馈
 * */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdit; //意见反馈

	private Button commitButton;//确定按钮

	private Context context;
	private String content;

	private Handler handler = new Handler(){
		@Override
		public void dispatchMessage(android.os.Message msg) {
			// When handleCommonMessage reports the message as handled, the switch below is
			// skipped.
			if(handleCommonMessage(msg, handler))
				return;
			switch (msg.what) {
			case 26://上传成功
				ToastUtil.showToast(context, getString(R.string.submit_success));
				// Closing only on success leaves the typed text in place after a failure.
				finish();
				break;
			case 27://上传失败
				ToastUtil.showToast(context, getString(R.string.get_fail)+msg.obj);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		context = this;
		initViews();
	}
	/**
	 * 构造视图构造
	 */
	public void initViews() {
		String module = getResources().getStringArray(R.array.xtsz_module)[2];
		setTitleText(module);

		contentEdit = (EditText) findViewById(R.id.yjfk_content);
		commitButton = (Button) findViewById(R.id.btn_commit);
		commitButton.setOnClickListener(this);

	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_commit:
			// Trimming first means input made only of spaces counts as empty and is never sent.
			content = contentEdit.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				ToastUtil.showToast(context, getString(R.string.yjfk_prompt));
			}else{
				new FeedBackAsynTask(context, handler).execute(content);
			}
			
			break;
		default:
			break;
		}
	}

}
