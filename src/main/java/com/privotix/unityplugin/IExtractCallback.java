package com.privotix.unityplugin;

/**
 * Progress of a 7z extraction, called by the native extractor in this order: onStart,
 * onGetFileNum, onProgress per entry, then onSucceed or onError.
 */
public interface IExtractCallback {
    void onStart();

    void onGetFileNum(int fileNum);

    void onProgress(String progress, long totalProgress);

    void onError(int code, String errorMsg);

    void onSucceed();
}
