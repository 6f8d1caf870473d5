/*
 * Builds the app's prompt dialogs on a plain AlertDialog with a custom layout, sized to a share of
 * the screen size from AppConfig. Apart from showNetworkCheckDialog, which hands off to
 * UpgradeDialogHelper, each method shows the dialog, installs the layout, finds its buttons and
 * texts by id and wires them. Outcomes reach the caller as empty Handler messages or through a
 * passed listener. Otherwise the dialog acts directly: it opens settings, stops services and kills
 * the process, starts DownLoadService, or runs a Downloader behind a progress bar.
 */
package com.jalvivio.jatax.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.bean.AppUpdateInfoBean;
import com.jalvivio.jatax.common.ActivityStack;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.download.Downloader;
import com.jalvivio.jatax.service.DownLoadService;
import com.jalvivio.jatax.service.NetStateService;
import com.jalvivio.jatax.view.UpgradeDialogHelper;

import java.io.File;

public class DialogUtils {

	/**
	 * 提示无网络设置网络弹出框
	 */
	public static Dialog showNoNetworkDialog(final Context context, final Handler handler) {
		// show() comes before setContentView on the window because AlertDialog installs its own
		// content when first shown, which would replace a layout set earlier. The findViewById
		// calls below depend on the custom layout being in place.
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_title_desc_choice);
		// The width is 80% of AppConfig's screen width, e.g. 1080 gives 864; the height wraps the
		// content.
		dialog.getWindow().setLayout((int) (AppConfig.getInstance().getScreenWidth() * 0.8f), LayoutParams.WRAP_CONTENT);
		// Touching outside does nothing, but the back key still cancels, and the cancel listener
		// below then kills the whole process.
		dialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancle = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
		title.setText(context.getString(R.string.dialog_check_network));
		desc.setText(context.getString(R.string.dialog_prompt_no_network));
		btnCancle.setText(context.getString(R.string.dialog_continue_to_use));
		btnOk.setText(context.getString(R.string.dialog_setting_network));
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Message 1 goes to the caller only after the dialog is dismissed.
				handler.sendEmptyMessage(1);
				AppLog.error("", context.getString(R.string.current_network) + "offline");
				ToastUtil.showToast(context, context.getString(R.string.dialog_no_network));
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Above API 10 (GINGERBREAD_MR1) the general settings screen opens; on older
				// systems the wireless settings open. The dialog is not dismissed, so it is still
				// showing when the user comes back.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		return dialog;
	}

	/**
	 * 退出APP提示框
	 * 
	 * @param context
	 */
	public static void showExitDialog(final Context context) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_title_desc_choice);
		dialog.getWindow().setLayout((int) (AppConfig.getInstance().getScreenWidth() * 0.8f), LayoutParams.WRAP_CONTENT);
		// No cancel listener is set, so the back key closes this dialog with no other effect.
		dialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancle = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
		title.setText(context.getString(R.string.dialog_exit_app_title));
		desc.setText(context.getString(R.string.dialog_exit_app));
		btnCancle.setText(context.getString(R.string.dialog_cancel));
		btnOk.setText(context.getString(R.string.dialog_confirm));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each service is stopped only if it is running, and only with the intent kept in
				// AppState. For DownLoadService that intent is the one showUpdateDialog stores, so
				// a download started another way is not stopped through stopService.
				if (IntentUtil.isServiceRunning(context,
						DownLoadService.class.getName())) {
					AppLog.error("close app", "shutdown--DownLoadService");
					Intent downloadIntent = AppState.getInstance()
							.getDownloadServiceIntent();
					if (null != downloadIntent) {
						context.stopService(downloadIntent);
					}
				}
				if (IntentUtil.isServiceRunning(context,
						NetStateService.class.getName())) {
					AppLog.error("close app", "shutdown--NetStateService");
					Intent intent = AppState.getInstance().getNetStateServiceIntent();
					if (null != intent) {
						context.stopService(intent);
					}
				}
				ActivityStack.getInstance().finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

	}

	/**
	 * 检查更新提示框
	 * @param context
	 * @param beanData
	 * @param handler 
	 */
	public static void showUpdateDialog(final Context context, final AppUpdateInfoBean beanData, final Handler handler) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_title_desc_choice);
		dialog.getWindow().setLayout((int) (AppConfig.getInstance().getScreenWidth() * 0.8f), LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancle = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
		title.setText(context.getString(R.string.dialog_update_app_title));
		// A null or empty description falls back to the default text, since TextUtils.isEmpty
		// treats both as empty.
		if(TextUtils.isEmpty(beanData.getDescription())){
			desc.setText(context.getString(R.string.dialog_update_app));
		}else{
			desc.setText(beanData.getDescription());
		}
		btnCancle.setText(context.getString(R.string.dialog_update_app_cancle));
		btnOk.setText(context.getString(R.string.dialog_update_app_ok));
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DownLoadService.class);
				// The new intent is stored before the start so that showExitDialog can stop this
				// service later. A running DownLoadService is stopped first, and the start below
				// then carries this beanData as its updateData extra.
				AppState.getInstance().setDownloadServiceIntent(intent);
				if (IntentUtil.isServiceRunning(context,
						DownLoadService.class.getName())) {
					AppLog.error("close app", "关闭服务--DownLoadService");
					context.stopService(intent);
				}
				intent.putExtra("updateData", beanData);
				context.startService(intent);
				// The caller gets message 6 after the service start, and message 3 when the dialog
				// is declined by the button or the back key.
				handler.sendEmptyMessage(6);
				ToastUtil.showToast(context, "正在下载最新版本，请稍后");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		btnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(dialog != null){
					dialog.dismiss();
				}
				handler.sendEmptyMessage(3);
			}
		});
		// Because outside touches are disabled, this runs on the back key and sends the same
		// message 3 as the cancel button.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if(null != dialog){
					dialog.dismiss();
				}
				handler.sendEmptyMessage(3);
			}
		});

	}
	
	/**
	 * 上传提示框，可跳转网络设置
	 * @param context
	 * @param requestPhotoListener
	 */
	public static void showNetworkSettingDialog(final Context context,final View.OnClickListener requestPhotoListener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_title_desc_choice);
		dialog.getWindow().setLayout((int) (AppConfig.getInstance().getScreenWidth() * 0.8f), LayoutParams.WRAP_CONTENT);
		// Unlike the other dialogs, a touch outside closes this one, and since no cancel listener
		// is set, neither button action runs.
		dialog.setCanceledOnTouchOutside(true);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancle = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView desc = (TextView) dialog.findViewById(R.id.dialog_desc);
		title.setText(context.getString(R.string.dialog_prompt));
		desc.setText(context.getString(R.string.dialog_prompt_upload));
		// The cancel-id button opens network settings, and the ok-id button goes on with the
		// caller's request.
		btnCancle.setText(context.getString(R.string.dialog_setting_network));
		btnOk.setText(context.getString(R.string.dialog_ok));

		btnCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_SETTINGS));
				} else {
					context.startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// The listener must not be null. It receives the dialog's ok button as its view,
				// after the dialog has been dismissed.
				requestPhotoListener.onClick(v);
			}
		});
	}
	
	public static void showNetworkCheckDialog(final Context context, final Handler handler) {
		new UpgradeDialogHelper(context, handler).show();
	}

	/**
	 * 下载附件UI
	 * @param url
	 */
	public static void showAttachmentDownloadDialog(final Context context, final String url, final String path) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		dialog.getWindow().setContentView(R.layout.dialog_attachment);
		// The size is 80% of the screen width by 60% of the screen height, e.g. 1080 by 1920 gives 864
		// by 1152.
		dialog.getWindow().setLayout((int) (AppConfig.getInstance().getScreenWidth() * 0.8f),(int) (AppConfig.getInstance().getScreenHeight() * 0.6f));
		dialog.setCanceledOnTouchOutside(false);
		Button btnOk = (Button) dialog.findViewById(R.id.dialog_btn_ok);
		Button btnCancle = (Button) dialog.findViewById(R.id.dialog_btn_cancle);
		final ProgressBar pb = (ProgressBar) dialog.findViewById(R.id.attachment_pb);
		
		// The Handler is created on the calling thread, so this method must run on a thread with a
		// Looper, normally the main thread, where the progress bar is then updated. Only message
		// 997 is acted on: arg2 becomes the progress, and once the progress reaches the bar's
		// maximum the file at path is opened and the dialog dismissed.
		Handler handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				if(msg.what == 997){
					pb.setProgress(msg.arg2);
					// setProgress clamps to the maximum, so the test ends on equality. For
					// example, a file size of 4096 ends once arg2 reaches 4096 or more, and a size
					// of 0 ends on the first progress message.
					if(pb.getMax() <= pb.getProgress()){
						//完成关闭当前对话框
						IntentUtil.openFile(context, path);
						if(null != dialog){
							dialog.dismiss();
						}
					}
				}
				super.dispatchMessage(msg);
			}
		};
		// The Downloader is built when the dialog opens, but nothing is fetched until the ok
		// button is pressed.
		final Downloader downloader = new Downloader(url, path, 1, context, handler);
		btnCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(null != dialog){
					dialog.dismiss();
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The maximum is taken from the Downloader's file size on each press, and
				// isdownloading keeps a repeated press from starting a second download.
				pb.setMax(downloader.getDownloaderInfors().getFileSize());
				if(!downloader.isdownloading()){
					downloader.download();
				}
				pb.setVisibility(View.VISIBLE);
			}
		});
		// This runs on every dismiss, including the one after completion. The file at path is
		// deleted only if isdownloading still reports true; pause, delete(url) and reset are then
		// called in that order.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if(downloader.isdownloading()){
					File file = new File(path);
					if(file.exists()){
						file.delete();
					}
				}
				downloader.pause();
				downloader.delete(url);
				downloader.reset();
				
			}
		});
		
	}

}
