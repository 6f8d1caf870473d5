/*
 * Downloads a captcha image on a worker thread, decodes it to a Bitmap, and sends it to the
 * Handler. onPreExecute shows a cancelable waiting dialog. doInBackground stores the decoded image
 * in the bitmap field and returns a Bundle, which is empty unless an OwnException was caught.
 * onPostExecute hides the dialog and sends what 107 with the bitmap, or what 108 with the error
 * message. readStream is a static helper that collects a whole stream into a byte array.
 */
package com.jalvivio.jatax.asynctasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.exception.OwnException;
import com.jalvivio.jatax.api.TaxApiClient;
import com.jalvivio.jatax.view.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取图形验证码
 * 
 * */

public class GetImageCodeAsnyTask extends AsyncTask<String, Object, Bundle>{

	private static final String TAG = GetImageCodeAsnyTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LoadingDialog progressDialog;
	/**
	 * Filled on the worker thread and read in onPostExecute; it stays null if decoding fails or
	 * never runs.
	 */
	private Bitmap bitmap;
	
	public GetImageCodeAsnyTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		startProgressDialog();
	}

	@Override
	protected Bundle doInBackground(String... params) {
		Bundle bundle = new Bundle();
		try {
			InputStream is = new TaxApiClient(context).getCaptcha();
			// BitmapFactory.decodeStream returns null when the bytes cannot be decoded, and that
			// null is still sent as a success.
			bitmap = BitmapFactory.decodeStream(is);   // Decode InputStream To Bitmap(图片)
			// Closing the stream releases its connection; the bitmap is already decoded.
			is.close();
			AppLog.info(TAG, "bitmap:" + bitmap);
		} catch (OwnException e) {
			e.printStackTrace();
			bundle.putInt("statuscode", e.getErrorCode());
			bundle.putString("msg", e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bundle;
	}
	
    /**
     * Reads the stream in 1024-byte chunks until read returns -1, then closes both streams and
     * returns the bytes. Writing only len bytes per pass matters for the last chunk. For example,
     * a 2,348-byte stream is read as 1024, 1024 and 300, and yields exactly 2,348 bytes. Any read
     * error propagates to the caller before the streams are closed.
     */
    public static byte[] readStream(InputStream inStream) throws Exception
    {  
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();  
        byte[] buffer = new byte[1024];  
        int len = -1;  
        while ((len = inStream.read(buffer)) != -1)  
        {  
            outSteam.write(buffer, 0, len);  
        } 
        outSteam.close();  
        inStream.close();  
        return outSteam.toByteArray();  
    }
	
	
	@Override
	protected void onPostExecute(Bundle result) {
		super.onPostExecute(result);
		stopProgressDialog();
		Message msg;
		msg = new Message();
		// One Message is built up front and filled per branch, so there is a single send for both
		// outcomes.
		if (result.containsKey("statuscode")) {
			msg.obj = result.getString("msg");
			msg.what = 108;
		}else{
			msg.what = 107;
			msg.obj = bitmap;
		}
		handler.sendMessage(msg);
	}

	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	protected void onCancelled() {
		super.onCancelled();
		stopProgressDialog();
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog.create(context);
			progressDialog.setMessage(context.getString(R.string.dialog_waiting));
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
