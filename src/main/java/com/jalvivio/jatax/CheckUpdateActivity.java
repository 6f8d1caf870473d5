/*
 * Shows the installed version and checks the server for a newer one. The button shows a loading
 * dialog, disables itself and runs AppUpdateTask with currentVersion, which loadCurrentVersion
 * reads from AppState or the package. The reply reaches the handler. Message 4 opens the update
 * dialog when a download URL is given, and otherwise reports the app as current. Message 5 reports
 * failure. Both of those paths send message 3, and 3 or 6 re-enables the button and hides the
 * dialog.
 */
package com.jalvivio.jatax;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.AppUpdateTask;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.view.LoadingDialog;

public class CheckUpdateActivity extends BaseActivity {
    private Activity activity;
    private Button check_update_btn;
    private TextView version_name;
    /**
     * Sent as the AppUpdateTask argument; cached in AppState after the first package read.
     */
    private String currentVersion;
    /**
     * Created on first show and set to null on hide, so each check builds a new dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews finds views, and initViews must run before
        // loadCurrentVersion, which passes the activity field set there.
        setContentView(R.layout.activity_checkupdate);
        /*
         * init views
         */
        initViews();

        /*
         * current version
         */
        loadCurrentVersion();
    }

    /**
     * 加载当前版本信息
     */
    private void loadCurrentVersion() {
        // AppState caches the version name; the package version is read and stored
        // only when it is empty. If reading fails, currentVersion stays as getVersionName returned it
        // and is still sent with the update check.
        currentVersion = AppState.getInstance().getVersionName();
        if (TextUtils.isEmpty(currentVersion)) {
            try {
                currentVersion = IntentUtil.getVersionName(activity);
                AppLog.info(tag, "当前版本号： " + currentVersion);
                AppState.getInstance().setVersionName(currentVersion);
            } catch (Exception e) {
                AppLog.error(tag, getString(R.string.get_version_fail));
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化Views
     */
    public void initViews() {
        activity = this;
        // 模块标题
        String module = getResources().getStringArray(R.array.xtsz_module)[1];
        setTitleText(module);

        check_update_btn = (Button) findViewById(R.id.check_btn);
        version_name = (TextView) findViewById(R.id.tv_version);
        //显示版本值
        try {
            // The label is read from the package on each start; on any exception it shows "1.0",
            // and currentVersion is not changed.
            String version = IntentUtil.getVersionName(activity);
            version_name.setText(version);
        } catch (Exception e) {
            version_name.setText("1.0");
            e.printStackTrace();
        }
        check_update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /*
                 * 获取服务器版本信息
                 */

                //开始检测更新
                AppLog.info(tag, "检测更新");
                // The button stays disabled and the dialog shown until message 3 or 6 arrives.
                showLoading();
                check_update_btn.setEnabled(false);
                new AppUpdateTask(activity, handler).execute(currentVersion);
            }
        });
    }

    /**
     * 显示进度对话框
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage(activity.getString(R.string.dialog_dealing));
            // Cancelable, so Back can close the dialog while the task runs; the button stays
            // disabled until 3 or 6 arrives.
            loadingDialog.setCancelable(true);
        }
        loadingDialog.show();
    }

    /**
     * 隐藏进度对话框
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a later showLoading creates a new dialog instead of reusing a dismissed
            // one.
            loadingDialog = null;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            /*
             * 公共消息
			 */
            if (!handleCommonMessage(msg, handler)) {
                /*
                 * 处理自己的消息
			     */
                switch (msg.what) {
                    // Both 3 and 6 end a check: the button works again and the dialog goes away.
                    case 3:
                    case 6:
                        //两种消息都表示获取更新后需要执行的操作
                        check_update_btn.setEnabled(true);
                        hideLoading();
                        break;
                    case 4:
                        /*
                         * 执行升级
                         */
                        AppUpdateInfoBean updateBean = (AppUpdateInfoBean) msg.obj;
                        // An update is offered only for a non-null bean with a non-empty download
                        // URL; the dialog gets the handler, and this branch sends no message 3
                        // itself.
                        if (updateBean != null && ! TextUtils.isEmpty(updateBean.getDownloadURL())) {
                            AppLog.info(tag, "客户端需要升级");
                            DialogUtils.showUpdateDialog(activity, updateBean, handler);
                        } else {
                            AppLog.info(tag, "客户端不需要升级");
                            //已是最新版本
                            ToastUtil.showToast(activity, getString(R.string.check_ok));
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    case 5:
                        /*
                         * 更新失败
                         */
                        ToastUtil.showToast(activity, getString(R.string.check_update_fail));
                        AppLog.error(tag, getString(R.string.check_update_fail));
                        // Failure ends the check through message 3, like the up-to-date branch.
                        handler.sendEmptyMessage(3);
                        break;
                }
            }
        }
    };
}
