package com.jalvivio.jatax.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.jalvivio.jatax.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

	public static File captureImage(Context context ,String cacheDir) {
		
		File imageFile = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(cacheDir);
			if(!dir.exists()){
				dir.mkdirs();
			}
			// The name is the current millis plus "_3.jpg", e.g. 1500000000000_3.jpg.
			String fileName = System.currentTimeMillis() + "_" + 3 + ".jpg";
			imageFile = new File(dir, fileName);
			// Any existing file is removed and an empty one created for the camera to write into.
			imageFile.delete();
			if (!imageFile.exists()) {
				try {
					imageFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));
			// The context must be an Activity; the photo result comes back with request code 1007.
			// The file is returned even when no camera app exists and only a toast is shown. Null
			// is returned only when storage is not mounted or creation fails.
			if(IntentUtil.isIntentAvailable(context, captureIntent)){
				Intent chooserIntent = Intent.createChooser(
						captureIntent,
						context.getString(R.string.grfcjy_choose_title));
				((Activity) context).startActivityForResult(chooserIntent,
						1007);
			}else{
				ToastUtil.showToast(context,
						context.getString(R.string.grfcjy_takephoto_error));
			}
		} else {
			ToastUtil.showToast(context, context.getString(R.string.sd_status_err));
		}
		return imageFile;
		
	}
	
	public static Bitmap decodeSampledBitmap(String imgPath) {

		final float REQSCREENWIDTH = 240.0f;
		final float REQSCREENHEIGHT = 320.0f;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, options);

		// The dimension farther from the 240x320 target decides the ratio. Example: 2448x3264 has
		// a height gap of 2944 against a width gap of 2208, so 3264/320 = 10.2, truncated to 10.
		Boolean scaleByHeight = Math.abs(options.outHeight - REQSCREENHEIGHT) >= Math
				.abs(options.outWidth - REQSCREENWIDTH);
		// Sampling happens only at 2 bytes per pixel and 150 KB or more, i.e. at least 76800
		// pixels. Smaller images decode at full size, and a ratio under 1 truncates to 0, which
		// the decoder treats as 1.
		if ((options.outHeight * options.outWidth * 2) >= 150 * 1024) {
			double sampleSize = scaleByHeight ? options.outHeight
					/ REQSCREENHEIGHT : options.outWidth / REQSCREENWIDTH;
			options.inSampleSize = (int) sampleSize;
		}

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(imgPath, options);
	}
	
	public static String saveBitmap(String dir, String fileName, Bitmap bitmap) throws IOException{
		// decodeSampledBitmap gives null for a file it cannot decode, e.g. a capture the camera
		// left empty; that is a failed save.
		if(bitmap == null){
			throw new IOException("No picture to save as " + fileName);
		}
		File file = new File(dir, fileName);
		if(file.exists()){
			file.delete();
		}
		if(!file.exists()){
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value 100 has no effect. A failed write (e.g. a full
			// disk) makes compress return false; the partial file is removed and the save fails.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
				file.delete();
				throw new IOException("Bitmap not saved: " + file);
			}
			fos.flush();
		} finally {
			fos.close();
		}
		return file.getAbsolutePath();
	}

	public static String saveStream(InputStream is, String photoPath){
		
		File file = new File(photoPath);
		FileOutputStream outputStream = null;
		try {
			if(!file.exists()){
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			outputStream = new FileOutputStream(file);
			int len = 0;
			byte[] buf = new byte[1024];
			while((len = is.read(buf)) != -1){
				outputStream.write(buf, 0, len);
			}
			is.close();
			outputStream.close();
		} catch (IOException e) {
			// A copy cut short is closed and deleted, so it is not taken for the saved picture.
			try {
				is.close();
				if(outputStream != null){
					outputStream.close();
				}
			} catch (IOException ignored) {
			}
			file.delete();
		}
		// Any existing file is overwritten. After an IOException the file is deleted, and a
		// missing or zero-length file gives "", otherwise the given path is returned.
		if(!file.exists()){
			return "";
		}
		if(file.length() < 1){
			return "";
		}
		return photoPath;
	}
	
	public static void recycleBitmap(Bitmap bitmap){
		if(null != bitmap && !bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
}
