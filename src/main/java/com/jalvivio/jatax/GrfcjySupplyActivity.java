/*
 * Lets the user fill in a supplementary form of text and photo items and submit it as one zipped
 * upload. The form is loaded for the id in the launching intent. The loader and upload tasks, the
 * list adapter and the picture popup are all given one Handler, and the photo and submit code post
 * to it too. Through numbered messages that Handler updates the items list and the adapter and
 * starts the upload. Photos are saved under picDir by form type and item key; submit zips the
 * whole type folder, hashes it and posts it with the address, phone and remark read from text
 * items. selectedIndex ties picture messages and activity results to one item and survives
 * recreation through AppState.
 */
package com.jalvivio.jatax;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.jalvivio.jatax.adapter.FormItemAdapter;
import com.jalvivio.jatax.asynctasks.GRFCJYCLSupplyAsnyTask;
import com.jalvivio.jatax.asynctasks.GRFCJYPostSupplyAsnyTask;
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
import com.jalvivio.jatax.view.LoadingDialog;
import com.jalvivio.jatax.view.PicChoosePopup;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GrfcjySupplyActivity extends BaseActivity {

	/**
	 * Public static so the item being previewed can be handed over outside the Intent; it is set
	 * just before the preview starts and written back into items on message 1009.
	 */
	public static GRFCJYCLInfoBean selectedItem;
	/**
	 * Position in items that picture messages and activity results apply to; it is mirrored into
	 * AppState on pause so a recreated activity resumes on the same item.
	 */
	private static int selectedIndex = -1;
	
	private final String simpleName = getClass().getSimpleName();

	private Context context;
	private ListView listView;
	private FormItemAdapter adapter;
	private LoadingDialog progressDialog;
	private PicChoosePopup listPopup;

	private List<GRFCJYCLInfoBean> items = new ArrayList<GRFCJYCLInfoBean>();
	private String supplyId;
	private String supplyType;
	/**
	 * Empty means the MD5 of the zip must be computed; "-1" is sent instead when the check finds
	 * no attachments.
	 */
	private String fileHash = "";
	/**
	 * Filled only by readItemText during submit, then sent with the upload.
	 */
	private String address = "";
	private String phone = "";
	private String remark = "";
	
	/**
	 * Target of the latest camera capture, read back in onCameraResult and deleted there once a
	 * resized copy is saved.
	 */
	private File photoFile;
	private Bitmap photoBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grfcjy_supply);
		// A non-negative value is a position saved by onPause before the activity was recreated.
		int position = AppState.getInstance().getEditingItemPosition();
		if (position >= 0) {
			selectedIndex = position;
		}
		initViews();

		// The type names the photo folder under picDir, and the id picks the form loaded here and
		// later submitted.
		supplyType = getIntent().getStringExtra("type");
		supplyId = getIntent().getStringExtra("id");
		new GRFCJYCLSupplyAsnyTask(context,handler).execute(new String[]{supplyId});
	}

	@Override
	protected void onPause() {
		// Saved so onCreate can restore it if the activity is recreated while the camera or
		// gallery is open.
		AppState.getInstance().setEditingItemPosition(selectedIndex);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clears the saved position so a fresh launch starts with none, then deletes each entry
		// directly under picDir through IntentUtil.deleteFile, logging whether each deletion
		// succeeded.
		AppState.getInstance().setEditingItemPosition(-1);
		File path = new File(AppConfig.picDir);
		if(path.exists()){
			for(File f : path.listFiles()){
				boolean isDeleted = IntentUtil.deleteFile(f.getAbsolutePath());
				AppLog.info(simpleName, "delete name " + f.getName() + " | " + isDeleted);
			}
		}		
		super.onDestroy();
	}

	public void initViews() {
		context = this;
		setTitleText(getString(R.string.grfcjy_supply_title));
		setHeadButton(getString(R.string.grfcjy_add_btok), headClickListener);

		listView = (ListView) findViewById(R.id.grfcjy_supply_listView);
		// The adapter is given this activity's handler.
		adapter = new FormItemAdapter(context, handler);
		listView.setAdapter(adapter);
	}
	
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Messages the base class handles are not looked at here.
			if(handleCommonMessage(msg, handler)) return;
			switch (msg.what) {
				case 54: // item list loaded
					GRFCJYListInfoBean data = (GRFCJYListInfoBean)msg.obj;
					// Rows are appended to the same list the adapter is given.
					items.addAll(data.getRows());
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
					break;
				case 55: // item list failed
					ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
					break;
				case 56: // upload succeeded
					// With console logging on, the zip is moved into backupDir under a timestamp
					// name.
					if(AppLog.consoleEnabled){
						File file = new File(AppConfig.zipPath);
						file.renameTo(new File(AppConfig.backupDir+IntentUtil.currentTimeString()+".zip"));
					}
					ToastUtil.showToast(context, msg.obj+"");
					setResult(RESULT_OK);
					finish();
					break;
				case 57: // upload failed
					if(AppLog.consoleEnabled){
						File file = new File(AppConfig.zipPath);
						file.renameTo(new File(AppConfig.backupDir+"backup_"+IntentUtil.currentTimeString()+".zip"));
					}
					ToastUtil.showToast(context, getString(R.string.get_fail) + msg.obj);
					// Reset so the next attempt hashes afresh.
					fileHash = "";
					break;
				case 1002: // form checked and zipped
					dismissProgress();
					// arg1 comes from submit: 1 means no attachments, -1 means a required item is
					// empty (arg2 holds its position), -2 means nothing was entered, and 0 falls
					// through to the upload.
					switch (msg.arg1) {
						case 1: // no attachments to hash
							fileHash = "-1";
						break;
						case -1: // a required item is empty
							listView.setSelection(msg.arg2);
							ToastUtil.showToast(context, getString(R.string.grfcjy_check_required));
							return;
						case -2: // nothing filled in
							ToastUtil.showToast(context, getString(R.string.grfcjy_check_atleast_one));
							return;
					}
					File zipped = new File(AppConfig.zipPath);
					if(zipped.exists()){
						// submit() clears fileHash, so the digest is always of the zip just made.
						if(TextUtils.isEmpty(fileHash)){
							fileHash = FileDigest.computeMd5(zipped);
						}
						// Uploads at once on Wi-Fi or with no connection; on any other network it
						// first shows the network dialog and uploads only when its button is
						// clicked.
						if(IntentUtil.isWifiConnected(context) || !IntentUtil.isNetworkConnected(context)) {
							new GRFCJYPostSupplyAsnyTask(context,handler).execute(new String[]{AppConfig.zipPath, supplyId, address, fileHash, phone, remark});
						} else {
							DialogUtils.showNetworkSettingDialog(context, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									new GRFCJYPostSupplyAsnyTask(context,handler).execute(new String[]{AppConfig.zipPath, supplyId, address, fileHash, phone, remark});
								}
							});
						}
					} else {
						ToastUtil.showToast(context, getString(R.string.grfcjy_no_zip));
						finish();
					}
					break;
				case 1005: // choose picture source
					// The popup is made once and reused; arg1 is passed on as the item position.
					if (listPopup == null) {
						listPopup = new PicChoosePopup(context, handler, "supply");
					}
					listPopup.show(listView, msg.arg1);
					break;
				case 1006: // preview picture
					selectedIndex = msg.arg1;
					Intent intent = new Intent(context, PreviewImgActivity.class);
					selectedItem = items.get(selectedIndex);
					intent.putExtra("position", msg.arg2);
					intent.putExtra("type", "supply");
					startActivityForResult(intent, 1006);
					break;
				case 1007: // take photo
					ToastUtil.showToast(context, getString(R.string.grfcjy_photo_prompt_bytesize));
					// Set before the capture so onCameraResult and getPhotoDir use this item's
					// folder.
					selectedIndex = msg.arg1;
					ImageUtils.recycleBitmap(photoBitmap);
					photoFile = null;
					photoFile = ImageUtils.captureImage(context, getPhotoDir());
					break;
				case 1008: // pick from gallery
					ToastUtil.showToast(context, getString(R.string.grfcjy_photo_prompt_bytesize));
					selectedIndex = msg.arg1;
					// Remaining slots for the gallery picker, e.g. a maximum of 5 with 2 pictures
					// already attached gives 3.
					int maxLength = items.get(selectedIndex).getMaxLength() - items.get(selectedIndex).getContent().getPathList().size();
					Intent intent2 = new Intent(context, ImageFolderActivity.class);
					intent2.putExtra("maxLength", maxLength);
					startActivityForResult(intent2, 1008);
					break;
				case 1001: // pictures saved
					// A non-negative arg2 marks a gallery batch, with arg2 the number picked and
					// obj the saved paths; -1 marks one camera photo, with obj a single path that
					// is empty if saving failed.
					if (msg.arg2 >= 0) {
						List<String> paths = (List<String>)msg.obj;
						for (String path : paths) {
							items.get(selectedIndex).getContent().getPathList().add(path);
						}
						adapter.refreshImages(selectedIndex);
						ToastUtil.showToast(context,
								getString(R.string.grfcjy_deal_pic_success, msg.arg2,paths.size()));
					} else {
						String path = (String) msg.obj;
						if (TextUtils.isEmpty(path)) {
							ToastUtil.showToast(context,
									getString(R.string.grfcjy_cant_takephoto));
						} else {
							items.get(selectedIndex).getContent().getPathList().add(path);
							adapter.refreshImages(selectedIndex);
						}
					}
					dismissProgress();
					break;
				case 1009: // back from preview
					// Puts the previewed item, possibly with pictures removed, back at its
					// position.
					items.set(selectedIndex, selectedItem);
					adapter.refreshImages(selectedIndex);
					selectedItem = null;
					dismissProgress();
					break;
			}
		}
	};

	private View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_textBtn:
				submit();
				break;
			}
		}
	};

	/**
	 * Returns the item's text and, as a side effect, stores it in address, phone or remark when
	 * the key matches one of them.
	 */
	private String readItemText(GRFCJYCLInfoBean item) {
		if(item.getKey().equals("jyfcdz")){
			address = item.getContent().getText();
		} else if(item.getKey().equals("tel")){
			phone = item.getContent().getText();
		} else if(item.getKey().equals("text")){
			remark = item.getContent().getText();
		}
		return item.getContent().getText();
	}

	private void submit() {
		fileHash = "";
		showProgress(context, getString(R.string.dialog_dealing),false);
		// Checking and zipping run off the UI thread; the result comes back as message 1002.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 1002;
				int textLength = 0;
				int imgSize = 0;
				int txtRequired = 0;
				int imgRequired = 0;
				for (GRFCJYCLInfoBean item : items) {
					// Optional items only add to the totals; required ones are counted and must
					// have text or at least one picture.
					if(!item.isRequired()) {
						if (item.getType().equals("text")) {
							if (item.getContent() != null) {
								textLength += readItemText(item).length();
							}
						} else if(item.getType().equals("image")){
							imgSize+=item.getContent().getPathList().size();
						}
					} else {
						if (item.getType().equals("text")) {
							readItemText(item);
							txtRequired++;
						} else if(item.getType().equals("image")){
							imgRequired++;
						}
						if(TextUtils.isEmpty(item.getContent().getText()) && item.getContent().getPathList().isEmpty()){
							msg.arg1 = -1;
							// The position lets the handler scroll the list to the empty item.
							msg.arg2 = items.indexOf(item);
							handler.sendMessage(msg);
							return;
						}
					}
				}
				// arg1 becomes 1 when no image item is required and no optional image item has
				// pictures; if in addition no text item is required and all optional text is
				// empty, it is -2. E.g. one optional text "abc" and no pictures: textLength 3,
				// imgSize 0, arg1 1. Any required image item leaves arg1 at 0.
				if(imgRequired==0) {
					if(txtRequired==0) {
						if(imgSize==0) { //所有项目均为非必选、且载入内容为空；未上传任意附件、未填写任意项
							if(textLength==0) { //未填写任意项
								msg.arg1 = -2;
								handler.sendMessage(msg);
								return;
							} else { //填写了任意项
								msg.arg1 = 1;
							}
						}
					} else { //有必填项
						if(imgSize==0) { //没有上传任意附件；分必填项经检测为非空
							msg.arg1 = 1;
						}
					}
				}
				try {
					List<File> files = new ArrayList<File>();
					// The type folder holds one subfolder per item key, as built by getPhotoDir,
					// so every item's photos go into the one archive.
					File folder = new File(AppConfig.picDir + supplyType + "/");
					// With no photo taken the folder is absent; made here, it zips to an empty
					// archive, which goes with "-1" in place of a digest.
					folder.mkdirs();
					files.add(folder);
					File zip = new File(AppConfig.zipPath);
					ZipUtil.zipFiles(files, zip);
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					// Sent even if zipping failed; a failed zip leaves no file, which the handler
					// then reports.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 1007) {
				onCameraResult(data);
			} else if (requestCode == 1008) {
				// Gallery choices arrive in the shared PhotoSelection list, not in the Intent.
				if(!PhotoSelection.selected.isEmpty()) {
					onGalleryResult(PhotoSelection.selected);
				}
			} else if (requestCode == 1006) {
				refreshAfterPreview();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void refreshAfterPreview() {
		// The dialog is closed again when message 1009 is handled.
		showProgress(context, "", false);
		handler.sendEmptyMessage(1009);
	}

	private void onCameraResult(Intent data) {
		showProgress(context, getString(R.string.dialog_dealing),false);
		if (photoFile != null && photoFile.exists()) {
			photoBitmap = ImageUtils.decodeSampledBitmap(photoFile
					.getAbsolutePath());
			try {
				// Index 3 in the name is fixed for camera photos.
				String path = ImageUtils.saveBitmap(getPhotoDir(),
						buildPhotoName(3),
						photoBitmap);
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = selectedIndex;
				msg.arg2 = -1;
				msg.obj = path;
				handler.sendMessage(msg);
			} catch (IOException ex) {
				ex.printStackTrace();
				// An empty path makes message 1001 report the failure and close the dialog.
				handler.obtainMessage(1001, selectedIndex, -1, "").sendToTarget();
			} finally {
				// The full-size capture is removed whether or not saving worked.
				IntentUtil.deleteFile(photoFile.getAbsolutePath());
			}
		} else {
			ToastUtil.showToast(context, getString(R.string.photo_file_isnull));
			dismissProgress();
		}
	}

	private void onGalleryResult(final List<PhotoItem> photos) {
		showProgress(context, getString(R.string.dialog_dealing),false);
		new Thread(new Runnable(){
			@Override
			public void run() {
				List<String> savePaths = new ArrayList<String>();
				Message msg = new Message();
				msg.what = 1001;
				msg.arg1 = selectedIndex;
				String path = getPhotoDir();
				int index = 0;
				for (PhotoItem p : PhotoSelection.selected) {
					try {
						Bitmap bitmap = ImageUtils.decodeSampledBitmap(p
								.getPath());
						String imagePath = ImageUtils.saveBitmap(path,
								buildPhotoName(index++), bitmap);
						// Empty paths are skipped, so savePaths can be shorter than the number
						// picked.
						if (!TextUtils.isEmpty(imagePath)) {
							savePaths.add(imagePath);
						}
					} catch (IOException ex) {
						dismissProgress();
						ex.printStackTrace();
					}
				}
				// The number picked is at least 0, which tells message 1001 this is a gallery
				// batch.
				msg.arg2 = photos.size();
				msg.obj = savePaths;
				handler.sendMessage(msg);
				// Cleared after sending so a later gallery visit starts empty.
				PhotoSelection.selected.clear();
			}
		}).start();
	}

	private String getPhotoDir() {
		// Builds picDir + type + "/" + item key + "/", so selectedIndex must be a valid position
		// in items.
		return AppConfig.picDir + supplyType + "/" + items.get(selectedIndex).getKey() + "/";
	}

	private String buildPhotoName(int index) {
		// Current milliseconds plus the index, e.g. <millis>_2.jpg, so pictures saved in one batch
		// get distinct names.
		return new StringBuilder().append(System.currentTimeMillis())
				.append("_").append(index).append(".jpg").toString();
	}

	private void showProgress(Context context, String message, boolean cancel) {
		// The message and cancelable flag are set only when a dialog is made; while one exists,
		// later calls just show it again.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(cancel);
		}
		progressDialog.show();
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Nulled so the next showProgress builds a new dialog with its own message.
			progressDialog = null;
		}
	}
}
