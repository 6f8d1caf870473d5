/*
 * Replaces the process-wide uncaught exception handler with a singleton created on first use. init
 * must be called with a Context before any crash, because it saves the previous default handler
 * and the Context that the later steps use. When AppLog.logEnabled is set, each crash goes
 * straight to the saved handler. Otherwise the handler logs the crash and gathers the app version
 * and the static fields of Build into a shared map. It then empties the crash folder on external
 * storage and writes the map plus the full cause chain to a timestamped file there. Finally it
 * waits three seconds, finishes all activities and kills the process.
 */
package com.jalvivio.jatax.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.jalvivio.jatax.R;
import com.jalvivio.jatax.common.ActivityStack;
import com.jalvivio.jatax.common.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static CrashHandler instance = null;

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
            return instance;
        } else {
            return instance;
        }
    }

    private Context context;
    /** 系统默认的UncaughtException处理类 */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /** 存储设备信息 */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    /** 用来格式化日期,作为日志文件名的一部分 */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    /**
     * When true, the crash folder is emptied before each write, so only the newest crash file
     * remains.
     */
    private boolean cleanEnabled = true;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {
    }

    /**
     * The current default is read before this object replaces it, so crashes can still be handed
     * on to it.
     */
    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        AppLog.error("CrashHandler", "uncaughtException");
        // With logging enabled, no file is written; the saved default handler deals with the
        // crash.
        if (AppLog.logEnabled) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // handleException returns false only for a null throwable, so any real crash takes the
            // else branch; a null throwable also takes it when no default handler was saved.
            if (!handleException(ex) && defaultHandler != null) {
                // 如果用户没有处理则让系统默认的异常处理器来处理
                defaultHandler.uncaughtException(thread, ex);
            } else {
                try {
                    // The pause comes before teardown; an interrupt is only logged and shutdown
                    // goes on.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e("CrashHandler", "error : ", e);
                }

                // 结束应用程序
                ActivityStack.getInstance().finishAll();
                // Kills the process by pid, with System.exit(1) as a second step.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * 自定义异常处理方法
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 在新线程中记录退出信息
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                AppLog.error("CrashHandler", context.getString(R.string.exit_with_exception));
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        AppLog.error("CrashHandler", context.getString(R.string.collect_exception_info));
        // Fills deviceInfo before saveCrashInfo reads it; reversing these two calls would write a
        // file without device data.
        collectDeviceInfo(context);
        // 保存日志文件
        saveCrashInfo(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // A null versionName is stored as the text "null"; a missing package is only logged
            // and the Build fields are still gathered.
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.debug("CrashHandler", "NameNotFoundException---collectDeviceInfo");
        }
        // Reads every declared field of Build with get(null), which works for static fields; a
        // field that is not static or holds null throws and is skipped by the catch.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                AppLog.debug("CrashHandler", field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                AppLog.debug("CrashHandler", "Exception---collectDeviceInfo");
            }
        }
    }

    /**
     * 保存错误信息到文件中
     * 
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
        // Writes one key=value line per map entry, in HashMap order, which is not fixed.
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // printStackTrace already prints the "Caused by" chain, so the loop below prints each
        // cause's trace a second time.
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);
        FileOutputStream fos = null;
        try {
            long timestamp = System.currentTimeMillis();
            String time = dateFormat.format(new Date());
            // The name joins the formatted local time and the epoch milliseconds, so two crashes
            // in the same second still get different names.
            String fileName = "crash-" + time + "-" + timestamp + ".log";
            // 判断是否插入sd卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + File.separator + "com.jalvivio.jatax/crash"
                        + File.separator;
                AppLog.debug("CrashHandler", "path=" + path);
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The folder is cleared before the new file is opened, so the file about to be
                // written is never deleted.
                clearDirectory(path);
                fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.flush();
            }
            // The name is returned even when storage was not mounted and nothing was written.
            return fileName;
        } catch (Exception e) {
            AppLog.debug("CrashHandler", "Exception---saveCrashInfo2SDCard");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                AppLog.debug("CrashHandler", "IOException---saveCrashInfo2SDCard");
            }
        }
        // Reached only after an exception, when no file name is returned.
        return null;
    }

    private boolean clearDirectory(String dirPath) {
        if (cleanEnabled) {
            File dir = new File(dirPath);
            String[] fileNames = dir.list();
            if (fileNames != null && fileNames.length > 0) {
                for (int i = 0; i < fileNames.length; i++) {
                    // Works because the path already ends with a separator; a subfolder that still
                    // holds files is not deleted, and a failed delete goes unreported.
                    new File(dirPath + fileNames[i]).delete();
                }
            }
        }
        // Returns true whether or not anything was deleted.
        return true;
    }

}
