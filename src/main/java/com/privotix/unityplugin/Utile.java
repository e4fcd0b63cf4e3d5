/*
 * Static helpers shared by the plugin: a cached hardware string read from /proc/cpuinfo, string
 * get and set over one private SharedPreferences file, log wrappers gated by isDebug, and a
 * reflective lookup of the running Application. The helpers also cover deletion of files and
 * directories with retries, reading and writing small text files in the app's files dir, and a
 * short toast. Every helper that takes a Context falls back to getApplicationContext() when given
 * null. mCPU is the only mutable state; the first successful GetCPU call fills it and later calls
 * reuse it. The preference and file helpers swallow every Throwable and return an empty or default
 * result instead of throwing.
 */
package com.privotix.unityplugin;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.weltara.sdk.SDKReportClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;

public class Utile {

    public static final int PHOTONONE        = 0;
    public static final int PHOTOHRAPH       = 11;
    public static final int PHOTOZOOM        = 12;
    public static final int PHOTORESULT      = 13;
    public static final String DISABLE_WEBVIEW_FLAG = "_DISABLE_WEBVIEW_FLAG_";

    private static final String TAG = "MobaGameUtile";
    /**
     * Cache for GetCPU. It is null until the first call, then holds the built string, which may be
     * only "&" followed by Build.HARDWARE when no line matched.
     */
    private static String mCPU = null;

    /**
     * Returns the first /proc/cpuinfo line containing "hardware" in any case, then "&" and
     * Build.HARDWARE. For example, the line "Hardware : X" with Build.HARDWARE "Y" gives "Hardware
     * : X&Y".
     */
    public static String GetCPU(){
        // An empty cached value counts as missing, so a call that ended with "" reads the file
        // again next time.
        if (mCPU != null && !mCPU.isEmpty()){
            return mCPU;
        }

        FileReader fr = null;
        BufferedReader bufferedReader = null;

        try{
            fr = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fr, 4096);

            while (true){
                String str = bufferedReader.readLine();
                if (str == null)
                    break;

                // This is a case-insensitive substring match, so the first line mentioning
                // hardware anywhere is taken and the scan stops there.
                if (str.toLowerCase().indexOf("hardware") != -1){
                    mCPU = str;
                    break;
                }
            }

            // With no matching line the result starts from "", so it becomes just "&" plus
            // Build.HARDWARE.
            if(null == mCPU){
                mCPU = "";
            }

            mCPU += "&" + Build.HARDWARE;
        }catch(Throwable tr){
            if(isDebug()) LogError(TAG, "GetCPU, Exception: " + tr.toString());
        }

        // Both readers are closed by hand, each in its own try, so a failing close does not skip
        // the other.
        if (bufferedReader != null){
            try{
                bufferedReader.close();
            }catch(Throwable ignored){
            }
        }

        if (fr != null){
            try{
                fr.close();
            }catch(Throwable ignored){
            }
        }

        // The value is still null here only when the read threw before any line matched; callers
        // then get "" rather than null.
        if(null == mCPU){
            mCPU = "";
        }

        return mCPU;
    }

    /**
     * The two-argument form makes a missing key read as the string "0".
     */
    public static String GetSharedPreferences(Context context, String strKey){
        return GetSharedPreferences(context, strKey, "0");
    }

    public static String GetSharedPreferences(Context context, String strKey, String strDefaultValue){
        String result = "";

        try{
            // A null default also becomes "0", so "" comes back only when something inside the try
            // threw.
            if( null == strDefaultValue ){
                strDefaultValue = "0";
            }

            // The application context is used in both branches, so every caller reaches the same
            // preferences file whatever Context it holds.
            if( null == context ){
                context = getApplicationContext();
            }else{
                context = context.getApplicationContext();
            }

            // Every getter and setter in this class shares the file "__SharedPreference__" in
            // private mode.
            SharedPreferences pref = context.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE);
            result = pref.getString( strKey, strDefaultValue);
        }catch (Throwable e){
            if(isDebug()) LogError(TAG, "GetSharedPreferences, context: " + context.toString() + ", key: , Throwable: " + e.toString());
        }

        return result;
    }

    /**
     * Each log wrapper returns at once while isDebug() is false, which it is as written.
     */
    public static void LogDebug(String message){
        if(!isDebug()) return;
        Log.v(TAG, message);
    }

    public static void LogDebug(String tag, String message){
        if(!isDebug()) return;
        Log.v(tag, message);
    }

    public static void LogError(String message){
        if(!isDebug()) return;
        Log.e(TAG, message);
    }

    public static void LogError(String tag, String message){
        if(!isDebug()) return;
        Log.e(tag, message);
    }

    public static void LogWarn(String message){
        if(!isDebug()) return;
        Log.w(TAG, message);
    }

    public static void LogWarn(String tag, String message){
        if(!isDebug()) return;
        Log.w(tag, message);
    }

    /**
     * The three-argument form stores the value with an asynchronous apply().
     */
    public static void SetSharedPreferences(Context context, String strKey, String strValue){
        SetSharedPreferences(context, strKey, strValue, false);
    }

    public static void SetSharedPreferences(Context context, String strKey, String strValue, boolean bCommit){
        try{
            if( null == context ){
                context = getApplicationContext();
            }else{
                context = context.getApplicationContext();
            }

            SharedPreferences.Editor editor = context.getSharedPreferences("__SharedPreference__", Context.MODE_PRIVATE).edit();
            editor.putString(strKey, strValue);

            // commit() writes synchronously and returns false on failure. The apply() that follows
            // keeps the value in memory and queues another write to disk.
            if( bCommit ){
                if( !editor.commit() ){
                    editor.apply();
                    if(isDebug()) LogWarn(TAG, "SetSharedPreferences, context: " + context.toString() + ", key: " + strKey + ", value: , commit failed");
                }
            }else{
                editor.apply();
            }
        }catch (Throwable e){
            if(isDebug()) LogError(TAG, "SetSharedPreferences, context: " + context.toString() + ", key: " + strKey + ", value: , Throwable: " + e.toString());
        }
    }

    /**
     * Reaches the Application through ActivityThread.currentActivityThread().getApplication() by
     * reflection, so no Context is needed. Any failure gives null.
     */
    public static Application getApplication() {
        Application application = null;

        try{
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = activityThreadClass.getMethod("currentActivityThread");
            Object activityThreadObj = currentActivityThread.invoke(null, (Object[])null);
            Method getApplication = activityThreadClass.getMethod("getApplication");
            application = (Application) getApplication.invoke(activityThreadObj, (Object[])null);
        }catch (Throwable throwable){
            if(isDebug()) LogError(TAG, "getApplication, Throwable: " + throwable.toString());
        }

        return application;
    }

    public static Context getApplicationContext(){
        Context context = null;

        try{
            Application application = getApplication();
            // A null Application makes this call throw; the throw is caught, so the method returns
            // null.
            context = application.getApplicationContext();
        }catch (Throwable e){
            if(isDebug()) LogError(TAG, "getApplicationContext, Throwable: " + e.toString());
        }

        return context;
    }

    /**
     * Returns a constant false, which gates every debug log in this class and the LogDebug,
     * LogError and LogWarn wrappers.
     */
    public static boolean isDebug(){
        return false;
    }

    /**
     * Calls DirectoryUtil.DeleteDirectory up to 10 times in a row with no pause. Each attempt that
     * throws is logged and reported with its 1-based number. Returns true on the first attempt
     * that does not throw, and false after 10 failures.
     */
    public static boolean tryDeleteDirectory(String tag, File file){
        boolean ret = false;

        for(int i = 0; i < 10; ++i){
            try{
                DirectoryUtil.DeleteDirectory(file);
                ret = true;
                break;
            }catch (Throwable e){
                String msg = tag + ", tryDeleteDirectory, i: " + (i + 1) + ", Throwable: " + e.toString();
                Log.e(TAG, msg);
                SDKReportClient.SendError(msg);
            }
        }

        return ret;
    }

    /**
     * A null tag becomes this class's TAG. Failures outside the retry loop are logged, reported
     * and returned as false.
     */
    public static boolean tryDeleteDirectory(String tag, String filePath){
        if(null == tag){
            tag = TAG;
        }

        boolean ret = false;

        try{
            ret = tryDeleteDirectory(tag, new File(filePath));
        }catch (Throwable e){
            String msg = tag + ", tryDeleteDirectory, Throwable: " + e.toString();
            Log.e(TAG, msg);
            SDKReportClient.SendError(msg);
            ret = false;
        }

        return ret;
    }

    /**
     * Deletes an existing file with up to 10 attempts; a missing file does nothing. Attempts where
     * delete() returns false are silent and retried at once, and only thrown errors are logged and
     * reported.
     */
    public static void tryDeleteFile(String tag, String filePath){
        try{
            File file = new File(filePath);
            if(file.exists()){
                for(int i = 0; i < 10; ++i){
                    try{
                        if(file.delete()){
                            // A successful delete is also sent through SDKReportClient.SendError
                            // with its attempt number, so a first-try success reads "i: 1".
                            String msg = tag + ", tryDeleteFile, i: " + (i + 1) + ", filePath: " + filePath;

                            if(isDebug()) Log.d(TAG, msg);
                            SDKReportClient.SendError(msg);
                            return;
                        }
                    }catch (Throwable tt){
                        String msg = tag + ", tryDeleteFile, delete, i: " + (i + 1) + ", Throwable: " + tt.toString();
                        Log.e(TAG, msg);
                        SDKReportClient.SendError(msg);
                    }
                }
            }
        }catch (Throwable t){
            String msg = tag + ", tryDeleteFile, Throwable: " + t.toString();
            Log.e(TAG, msg);
            SDKReportClient.SendError(msg);
        }
    }

    /**
     * Reads the small text file that writeToFile keeps under this name in the app's files dir. A
     * missing or unreadable file reads as "".
     */
    public static String readFromFile(Context context, String fileName){
        StringBuilder text = new StringBuilder();

        // try-with-resources closes the reader. Chunks of up to 1024 chars are appended until
        // read() returns -1.
        try(FileReader reader = new FileReader(new File(context.getFilesDir(), fileName))){
            char[] buf = new char[1024];
            int len;
            while ((len = reader.read(buf)) != -1){
                text.append(buf, 0, len);
            }
        }catch (Throwable e){
            if(isDebug()) LogWarn(TAG, "readFromFile, fileName: " + fileName + ", Throwable: " + e.toString());
            // Text read before the failure is dropped, not returned.
            return "";
        }

        return text.toString();
    }

    /**
     * Replaces the text file under this name in the app's files dir. Errors are swallowed.
     */
    public static void writeToFile(Context context, String fileName, String content){
        // FileWriter and readFromFile's FileReader both use the platform default charset, so
        // written text reads back unchanged.
        try(FileWriter writer = new FileWriter(new File(context.getFilesDir(), fileName))){
            writer.write(content);
        }catch (Throwable e){
            if(isDebug()) LogError(TAG, "writeToFile, fileName: " + fileName + ", Throwable: " + e.toString());
        }
    }

    /**
     * Toast needs a thread with a Looper, so call this from the UI thread. The text shows for
     * LENGTH_SHORT.
     */
    public static void toastMakeText(Context context, String text){
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

}
