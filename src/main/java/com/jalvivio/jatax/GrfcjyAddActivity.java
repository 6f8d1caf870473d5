/*
 * Builds and uploads a two-tab property form whose fields can hold text and photos. The field list
 * for each tab is fetched once by GRFCJYCLAddAsnyTask and cached. The handler is the hub: popups,
 * background threads and activity results all post message codes to it, and it updates items and
 * the adapter. Photos are saved under picDir/<form type>/<field key>/. submit() zips that
 * form-type folder, and message 1002 then posts the zip with its MD5 and the text values.
 * selectedPosition and pendingBean are static so the preview screen and a recreated activity can
 * share them.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvivio.jatax.asynctasks.GRFCJYCLAddAsnyTask;
import com.jalvivio.jatax.asynctasks.GRFCJYPostAddAsnyTask;
import com.jalvivio.jatax.adapter.FormItemAdapter;
import com.jalvivio.jatax.bean.GRFCJYCLInfoBean;
import com.jalvivio.jatax.bean.GRFCJYListInfoBean;
import com.jalvivio.jatax.common.AppConfig;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.common.AppState;
import com.jalvivio.jatax.photo.ImageFolderActivity;
import com.jalvivio.jatax.photo.PreviewImgActivity;
import com.jalvivio.jatax.photo.util.PhotoItem;
import com.jalvivio.jatax.photo.util.PhotoSelection;
import com.jalvivio.jatax.util.DialogUtils;
import com.jalvivio.jatax.util.FileDigest;
import com.jalvivio.jatax.util.ImageUtils;
import com.jalvivio.jatax.util.IntentUtil;
import com.jalvivio.jatax.util.ToastUtil;
import com.jalvivio.jatax.util.ZipUtil;
import com.jalvivio.jatax.view.FcjyPopup;
import com.jalvivio.jatax.view.LoadingDialog;
import com.jalvivio.jatax.view.PicChoosePopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GrfcjyAddActivity extends BaseActivity {

	private Context context;
	private ListView listView;
	// 当前选中的表单项位置
	private static int selectedPosition = -1;
	private List<GRFCJYCLInfoBean> grjzList = new ArrayList<GRFCJYCLInfoBean>();
	private List<GRFCJYCLInfoBean> grfjzList = new ArrayList<GRFCJYCLInfoBean>();
	/**
	 * Rows of the current tab shown by the adapter; it is refilled from grjzList or grfjzList on
	 * every refreshList.
	 */
	private List<GRFCJYCLInfoBean> items = new ArrayList<GRFCJYCLInfoBean>();
	private List<GRFCJYCLInfoBean> spareList = new ArrayList<GRFCJYCLInfoBean>();
	private TextView typeText;
	private File photoFile;
	private Bitmap bitmap;
	private FcjyPopup typePopup;
	private PicChoosePopup picPopup;
	private FormItemAdapter adapter;
	private int tabIndex;
	private LoadingDialog loadingDialog;
	// 单层 用于存储临时表单内容
	public static GRFCJYCLInfoBean pendingBean;
	private String address = "";
	private String tel = "";
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grfcjy_add);

		// 恢复selectedPosition
		int savedPosition = AppState.getInstance().getEditingItemPosition();
		// A negative saved value means no field is being edited, so the static value is kept.
		if (savedPosition >= 0) {
			selectedPosition = savedPosition;
		}

		initViews();
		refreshList();
	}

	@Override
	protected void onPause() {
		AppState.getInstance().setEditingItemPosition(selectedPosition);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppState.getInstance().setEditingItemPosition(-1);

		// Removes every top-level entry under picDir, so saved photos do not carry over to the
		// next form.
		File tmpFile = new File(AppConfig.picDir);
		if (tmpFile.exists()) {
			for (File file : tmpFile.listFiles()) {
				boolean delete = IntentUtil.deleteFile(file.getAbsolutePath());
				AppLog.info(tag, "delete name " + file.getName() + " | " + delete);
			}
		}
		super.onDestroy();
	}

	private void refreshList() {
		if (adapter == null) {
			adapter = new FormItemAdapter(context, handler);
			listView.setAdapter(adapter);
		}
		// Tab 0 is the "grjzyf" form and tab 1 is "grfjzyf"; the same index picks the form type in
		// buildPath.
		typeText.setText(tabIndex == 0 ? getString(R.string.grfcjy_bt_grjz_text) : getString(R.string.grfcjy_bt_fgrjz_text));
		items.clear();
		// On an empty cache the task fetches rows and posts message 50, which fills the cache and
		// calls refreshList again, so the else branch runs on that second call.
		if (tabIndex == 0 && grjzList.isEmpty()) {
			new GRFCJYCLAddAsnyTask(context, handler).execute("grjzyf");
		} else if (tabIndex == 1 && grfjzList.isEmpty()) {
			new GRFCJYCLAddAsnyTask(context, handler).execute("grfjzyf");
		} else {
			items.addAll(tabIndex == 0 ? grjzList : grfjzList);

			adapter.setItems(items);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		}
	}

	public void initViews() {
		context = GrfcjyAddActivity.this;
		setTitleText(getString(R.string.grfcjy_add_title));
		setHeadButton(getString(R.string.grfcjy_add_btok), clickListener);

		typeText = (TextView) findViewById(R.id.grfcjy_add_type);
		listView = (ListView) findViewById(R.id.grfcjy_add_listView);
		typeText.setOnClickListener(clickListener);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// When handleCommonMessage returns true the message is consumed and the switch is
			// skipped.
			if (handleCommonMessage(msg, handler)) {
				return;
			}
			switch (msg.what) {
			case 1002:
				// 提交所需要的信息
				dismissLoading();
				// arg1 is -1 when a required field is empty, and arg2 then holds that field's
				// index so the list can scroll to it.
				if (msg.arg1 < 0) {
					ToastUtil.showToast(context, getString(R.string.grfcjy_check_required));
					listView.setSelection(msg.arg2);
				} else {
					File zip = new File(AppConfig.zipPath);
					if (zip.exists()) {
						// The confirmation dialog appears only when a network is up but it is not
						// Wi-Fi; in every other case the upload starts at once.
						if (!IntentUtil.isWifiConnected(context) && IntentUtil.isNetworkConnected(context)) {
							DialogUtils.showNetworkSettingDialog(context, new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Argument order is zip path, address, form type, zip MD5,
									// tel, content.
									new GRFCJYPostAddAsnyTask(context, handler).execute(AppConfig.zipPath, address, buildPath(""), FileDigest.computeMd5(zip), tel, content);
								}
							});
						} else {
							new GRFCJYPostAddAsnyTask(context, handler).execute(AppConfig.zipPath, address, buildPath(""), FileDigest.computeMd5(zip), tel, content);
						}
					} else {
						ToastUtil.showToast(context, getString(R.string.grfcjy_submit_fail));
					}
				}
				break;
			case 1003:
				// Reloads only when the tab actually changes, so tapping the current tab keeps any
				// edits.
				if (tabIndex != 0) {
					tabIndex = 0;
					refreshList();
				}
				break;
			case 1004:
				if (1 != tabIndex) {
					tabIndex = 1;
					refreshList();
				}
				break;
			case 50:
				// 获取所需要的条查询条件
				GRFCJYListInfoBean listInfo = (GRFCJYListInfoBean) msg.obj;
				if (listInfo.getType().equals("grjzyf")) {
					grjzList.clear();
					grjzList.addAll(listInfo.getRows());
				} else if (listInfo.getType().equals("grfjzyf")) {
					grfjzList.clear();
					grfjzList.addAll(listInfo.getRows());
				} else {
					ToastUtil.showToast(context, context.getString(R.string.unknown_type));
					break;
				}
				refreshList();
				break;
			case 51:
				ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
				finish();
				break;
			case 52:
				// 上传成功
				if (AppLog.consoleEnabled) {
					File zip = new File(AppConfig.zipPath);
					zip.renameTo(new File(AppConfig.backupDir + IntentUtil.currentTimeString() + ".zip"));
				}
				ToastUtil.showToast(context, "" + msg.obj);
				setResult(RESULT_OK);
				finish();
				break;
			case 53:
				// 上传失败
				if (AppLog.consoleEnabled) {
					File zip = new File(AppConfig.zipPath);
					zip.renameTo(new File(AppConfig.backupDir + "backup_" + IntentUtil.currentTimeString() + ".zip"));
				}
				ToastUtil.showToast(context, getString(R.string.submit_fail) + msg.obj);
				break;
			// 图片处理结果
			case 1001:
				// A non-negative arg2 marks a batch import, where arg2 is the number of photos
				// picked and obj is the list of saved paths. Single captures send arg2 = -1 and a
				// single path.
				if (msg.arg2 >= 0) {
					// 批量导入
					@SuppressWarnings("unchecked")
					List<String> pathList = (List<String>) msg.obj;
					for (String path : pathList) {
						items.get(selectedPosition).getContent().getPathList().add(path);
					}
					adapter.refreshImages(selectedPosition);
					// For example, 4 picked and 3 saved shows 4 and 3, since paths that fail to
					// save are left out of the list.
					ToastUtil.showToast(context, getString(R.string.grfcjy_deal_pic_success, msg.arg2, pathList.size()));
				} else {
					String path = (String) msg.obj;
					if (TextUtils.isEmpty(path)) {
						ToastUtil.showToast(context, getString(R.string.grfcjy_deal_pic_fail));
					} else {
						items.get(selectedPosition).getContent().getPathList().add(path);
						adapter.refreshImages(selectedPosition);
					}
				}
				listView.setSelection(selectedPosition);
				dismissLoading();
				break;
			case 1005:
				if (picPopup == null) {
					picPopup = new PicChoosePopup(context, handler, "add");
				}
				// arg1 is the position of the field the photo choice is for.
				picPopup.show(typeText, msg.arg1);
				break;
			case 1006:
				selectedPosition = msg.arg1;
				Intent intent = new Intent(context, PreviewImgActivity.class);
				pendingBean = items.get(selectedPosition);
				intent.putExtra("position", msg.arg2);
				intent.putExtra("type", "add");
				startActivityForResult(intent, 1006);
				break;
			case 1007:
				ToastUtil.showToast(context, getString(R.string.grfcjy_photo_prompt_bytesize));
				selectedPosition = msg.arg1;
				ImageUtils.recycleBitmap(bitmap);
				photoFile = null;
				// handlePhotoResult reads this file when the request 1007 result arrives.
				photoFile = ImageUtils.captureImage(context, getPhotoDir());
				break;
			case 1008:
				ToastUtil.showToast(context, getString(R.string.grfcjy_photo_prompt_bytesize));
				selectedPosition = msg.arg1;
				// Remaining slots for the picker: a field with maxLength 5 that already holds 2
				// photos allows 3 more.
				int maxSize = items.get(selectedPosition).getMaxLength() - items.get(selectedPosition).getContent().getPathList().size();
				Intent getPicIntent = new Intent(context, ImageFolderActivity.class);
				getPicIntent.putExtra("maxLength", maxSize);
				startActivityForResult(getPicIntent, 1008);
				break;
			case 1009:
				// Puts back the bean edited on the preview screen, then clears the static
				// reference.
				items.set(selectedPosition, pendingBean);
				adapter.refreshImages(selectedPosition);
				pendingBean = null;
				dismissLoading();
				break;
			default:
				break;
			}
		}
	};

	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_textBtn:
				submit();
				break;
			case R.id.grfcjy_add_type:
				if (typePopup == null) {
					typePopup = new FcjyPopup(context, handler);
				}
				typePopup.showAsDropDown(typeText, 0, ViewGroup.LayoutParams.WRAP_CONTENT);
				break;
			default:
				break;
			}
		}
	};

	private void submit() {
		showLoading(context, getString(R.string.dialog_dealing), false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1002;
				// Checks fields in list order and stops at the first required field that has
				// neither text nor a photo. Text fields keyed jyfcdz, tel and text fill address,
				// tel and content for the upload.
				for (GRFCJYCLInfoBean item : items) {
					if (item.isRequired() && TextUtils.isEmpty(item.getContent().getText()) && item.getContent().getPathList().isEmpty()) {
						msg.arg1 = -1;
						msg.arg2 = items.indexOf(item);
						handler.sendMessage(msg);
						return;
					}
					if (item.getType().equals("text")) {
						if (item.getKey().equals("jyfcdz")) {
							address = item.getContent().getText();
						} else if (item.getKey().equals("tel")) {
							tel = item.getContent().getText();
						} else if (item.getKey().equals("text")) {
							content = item.getContent().getText();
						}
					}
				}

				try {
					List<File> files = new ArrayList<File>();
					// Only the current form type's folder is zipped, e.g. picDir + "grjzyf/".
					files.add(new File(AppConfig.picDir + buildPath("/")));
					File zip = new File(AppConfig.zipPath);
					if (!zip.exists()) {
						zip.getParentFile().mkdirs();
						zip.createNewFile();
					}
					ZipUtil.zipFiles(files, zip);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Sent even if zipping throws; a failed zip leaves no file, which the handler
					// then reports.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes, such as a cancelled camera, are ignored, and super is called only on
		// RESULT_OK.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1007) {
				handlePhotoResult(data);
			} else if (requestCode == 1008 && !PhotoSelection.selected.isEmpty()) {
				importPhotos(PhotoSelection.selected);
			} else if (requestCode == 1006) {
				confirmEdit();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void confirmEdit() {
		showLoading(context, "", false);
		// Going through the handler runs the write-back on the handler's thread after the dialog
		// is shown.
		handler.sendEmptyMessage(1009);
	}

	private void handlePhotoResult(Intent data) {
		showLoading(context, getString(R.string.dialog_dealing), false);
		// The camera result comes from photoFile, set by message 1007, not from the Intent.
		if (photoFile != null && photoFile.exists()) {
			bitmap = ImageUtils.decodeSampledBitmap(photoFile.getAbsolutePath());
			try {
				// Index 3 in the file name separates a camera shot from batch imports, which
				// number from 0.
				String path = ImageUtils.saveBitmap(getPhotoDir(), buildFileName(3), bitmap);
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = selectedPosition;
				msg.arg2 = -1;
				msg.obj = path;
				handler.sendMessage(msg);
			} catch (IOException e) {
				e.printStackTrace();
				// An empty path makes message 1001 report the failure and close the dialog.
				handler.obtainMessage(1001, selectedPosition, -1, "").sendToTarget();
			} finally {
				// The raw capture is deleted once it has been downsampled and saved, whether or
				// not the save worked.
				IntentUtil.deleteFile(photoFile.getAbsolutePath());
			}
		} else {
			ToastUtil.showToast(context, getString(R.string.photo_file_isnull));
			dismissLoading();
		}
	}

	private void importPhotos(final List<PhotoItem> photos) {
		showLoading(context, getString(R.string.dialog_dealing), false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				final List<String> pathList = new ArrayList<String>();
				Message msg = new Message();
				msg.what = 1001;
				// selectedPosition is read once here, so the result goes to the field that was
				// active when the import started.
				msg.arg1 = selectedPosition;
				int i = 0;
				String dir = getPhotoDir();
				for (PhotoItem item : PhotoSelection.selected) {
					try {
						String path = ImageUtils.saveBitmap(dir, buildFileName(i++), ImageUtils.decodeSampledBitmap(item.getPath()));
						if (!TextUtils.isEmpty(path)) {
							pathList.add(path);
						}
					} catch (IOException e) {
						dismissLoading();
						e.printStackTrace();
					}
				}

				// arg2 counts every photo picked, while obj holds only the paths that were saved.
				msg.arg2 = photos.size();
				msg.obj = pathList;
				handler.sendMessage(msg);

				// Cleared after sending, so the next picker session starts empty.
				PhotoSelection.selected.clear();
			}
		}).start();
	}

	private String buildPath(String split) {
		// formType + split
		return (tabIndex == 0 ? "grjzyf" : "grfjzyf") + split;
	}

	private String buildFileName(int i) {
		// timestamp_index.jpg
		return String.valueOf(System.currentTimeMillis()) + "_" + i + ".jpg";
	}

	private String getPhotoDir() {
		// For tab 0 and field key "tel" this gives picDir + "grjzyf/tel/". It needs a valid
		// selectedPosition.
		return AppConfig.picDir + buildPath("/") + items.get(selectedPosition).getKey() + "/";
	}

	private void showLoading(Context context, String message, boolean cancelable) {
		// The message and cancelable flag only take effect when a new dialog is created. A dialog
		// already showing keeps its first message.
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(context);
			loadingDialog.setMessage(message);
			loadingDialog.setCancelable(cancelable);
		}
		loadingDialog.show();
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling it makes the next showLoading build a new dialog with the new message.
			loadingDialog = null;
		}
	}
}
