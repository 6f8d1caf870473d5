/*
 * Defines the app's checked exception, which carries an integer error code and a user-facing
 * message. The constructors that take a code pass it through resolveMessage. That method logs the
 * code and raw text, keeps a non-empty supplied message, and otherwise maps known codes to
 * localized strings from the app's resources. getErrorCode exposes the code, and toString returns
 * only the resolved message.
 */
package com.jalvivio.jatax.exception;

import android.content.Context;
import android.text.TextUtils;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.common.AppLog;
import com.jalvivio.jatax.util.AppConfig;

public class OwnException extends Exception {
    // -------------------------------------业务失败返回
    private int errorCode = -1;

    public OwnException(){

    }

    public OwnException(String message,int errorCode){

        super(resolveMessage(null, errorCode, message));

        this.errorCode = errorCode;
    }

    public OwnException(int errorCode){

        super(resolveMessage(null, errorCode, null));

        this.errorCode = errorCode;
    }

    public OwnException(Context context, int errorCode){

        super(resolveMessage(context, errorCode, null));

        this.errorCode = errorCode;
    }

    public OwnException(Exception e){

        // The message becomes the cause's toString, as Throwable(Throwable) does, so no code
        // lookup or logging runs here.
        super(e);
    }

    public int getErrorCode(){

        return errorCode;
    }

    /**
     * The context argument is never used; strings always come from AppConfig's context. A
     * non-empty error is returned unchanged. Otherwise the code picks the text, and unlisted codes
     * give an empty message.
     */
    public static String resolveMessage(Context context, int errorCode,
            String error){

        String ownMessage = "";
        // Runs before the empty check, so every call logs the code together with the raw text,
        // which may be null.
        String msg = AppConfig.getInstance().getContext().getString(R.string.show_OWNException_info, errorCode, error);
        AppLog.error("OWNException", msg);
        if(TextUtils.isEmpty(error)){
            // Example: code 10024 with a null error lands in the 10022/10024/10026 group and
            // yields the client protocol string, while 10002 matches no case and leaves the
            // message empty.
            switch (errorCode) {
            case 10001:
                ownMessage = AppConfig.getInstance().getContext().getString( R.string.request_no_result );
                break;
            case 10003:
                ownMessage = AppConfig.getInstance().getContext().getString( R.string.exception_json_ananlytic_fail );
                break;
            case 10022:
            case 10024:
            case 10026:
                ownMessage = AppConfig.getInstance().getContext().getString( R.string.exceptio_client_protocol );
                break;
            case 10020:
            case 10023:
            case 10025:
            case 10027:
            case 10030:
                ownMessage = AppConfig.getInstance().getContext().getString( R.string.exception_other );
                break;
            case 11030:
                ownMessage = AppConfig.getInstance().getContext().getString(R.string.upload_file_error);
                break;

            default:
                break;
            }
            AppLog.error("OWNException", "error : " + error);
        } else {
            ownMessage = error;
        }
        return ownMessage;
    }

    @Override
    public String toString(){

        // Drops the class name that Throwable.toString would prepend; an instance built with no
        // arguments yields null.
        return super.getMessage();
    }

}
