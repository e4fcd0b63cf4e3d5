/*
 * Java front end to native extraction routines. The public wrappers check the input name and
 * output directory, create the directory when needed, and then call the native method, which
 * reports through an IExtractCallback. StartExtract runs an asset extraction on a new background
 * thread into DeviceEnvironment.GetPersistentAssetsDataPath(). It turns each callback into a
 * Message whose arg1 is one of the EXTRACT_MSG_ codes and sends it to the caller's Handler. A bad
 * path gives code 999 from both wrappers.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import java.io.File;

public class Z7Extractor {
    /**
     * 0x1000000 bytes, which is 16 MiB, passed as dwInBufSize to every native extract call.
     */
    public static final long DEFAULT_IN_BUF_SIZE = 0x1000000;
    /**
     * StartExtract puts these values in Message.arg1 so the Handler can tell callback kinds apart.
     */
    public static final int EXTRACT_MSG_START = 0;
    public static final int EXTRACT_MSG_FILE_NUM = 1;
    public static final int EXTRACT_MSG_PROGRESS = 2;
    public static final int EXTRACT_MSG_ERROR = 3;
    public static final int EXTRACT_MSG_FINISHED = 4;

    private static native int ExtractAsset(AssetManager assetManager, String sFileName, String sOutputDir, IExtractCallback callback, long dwInBufSize);

    private static native int ExtractFile(String fileName, String sOutputDir, IExtractCallback callback, long dwInBufSize);

    private static native String GetLzmaVersion();

    /**
     * Returns 999 and reports it through onError when the name or output dir is empty, or when the
     * output path cannot be used as a directory. A Throwable from the native call, such as a
     * missing native library, is reported through onError and -1 is returned.
     */
    public static int JavaExtractAsset(AssetManager assetManager, String fileName, String outputDir, IExtractCallback callback) {
        if (!TextUtils.isEmpty(fileName) &&
                !TextUtils.isEmpty(outputDir)) {
            if (prepareOutPath(outputDir)) {
                int iRet = 0;
                try {
                    iRet = ExtractAsset(assetManager, fileName, outputDir, callback, DEFAULT_IN_BUF_SIZE);
                } catch (Throwable e) {
                    iRet = -1;
                    if (callback != null) {
                        callback.onError(iRet, e.toString());
                    }
                }

                return iRet;
            }
        }

        if (callback != null) {
            callback.onError(999, "File Path Error!");
        }

        return 999;
    }

    /**
     * Unlike JavaExtractAsset, the source must exist on disk, and a Throwable from the native call
     * is not caught here. Because && short-circuits, prepareOutPath creates the directory only
     * after the other checks pass.
     */
    public static int JavaExtractFile(String fileName, String sOutputDir, IExtractCallback callback)
    {
        File file = new File(fileName);
        if ((!TextUtils.isEmpty(fileName)) && file.exists() &&
                (!TextUtils.isEmpty(sOutputDir)) && prepareOutPath(sOutputDir))
        {
            return ExtractFile(fileName, sOutputDir, callback, DEFAULT_IN_BUF_SIZE);
        }

        if (callback != null) {
            callback.onError(999, "File Path Error!");
        }

        return 999;
    }

    public static String JavaGetLzmaVersion() {
        return GetLzmaVersion();
    }

    /**
     * Reads the current activity on the calling thread, then extracts on a new thread. Each
     * Message is a new instance sent to the Handler, whose Looper thread receives them in send
     * order. The file count travels in arg2, and progress or error text travels in obj.
     */
    public static void StartExtract(final Handler handler, String sFileName) {
        final Activity activity = ActivityInstanceManager.GetCurrentActivity();
        Thread thread = new Thread() {
            @Override
            public void run() {
                try{
                    // A failure to lower the priority is ignored, and extraction runs at the
                    // thread's current priority.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                } catch(Throwable ignored) {
                }

                JavaExtractAsset(activity.getAssets(), sFileName, DeviceEnvironment.GetPersistentAssetsDataPath(), new IExtractCallback() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        Message msg = new Message();
                        msg.arg1 = EXTRACT_MSG_ERROR;
                        // Builds text such as "File Path Error!ErrorCode: 999", with no separator
                        // before "ErrorCode".
                        msg.obj = errorMsg + "ErrorCode: " + code;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onGetFileNum(int fileNum) {
                        Message msg = new Message();
                        msg.arg1 = EXTRACT_MSG_FILE_NUM;
                        msg.arg2 = fileNum;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(String progress, long totalProgress) {
                        Message msg = new Message();
                        msg.arg1 = EXTRACT_MSG_PROGRESS;
                        msg.obj = progress;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onStart() {
                        Message msg = new Message();
                        msg.arg1 = EXTRACT_MSG_START;
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onSucceed() {
                        Message msg = new Message();
                        msg.arg1 = EXTRACT_MSG_FINISHED;
                        handler.sendMessage(msg);
                    }
                });
            }
        };

        thread.start();
    }

    /**
     * Returns true when outDir already is a directory or can be created. An existing regular file
     * at that path gives false. The isDirectory() after a failed mkdirs() still accepts a
     * directory that appeared between the exists() check and the mkdirs() call.
     */
    private static boolean prepareOutPath(String outDir)
    {
        File dirFile = new File(outDir);
        if (dirFile.exists()) {
            return dirFile.isDirectory();
        }

        return dirFile.mkdirs() || dirFile.isDirectory();
    }
}
