/*
 * Receives a DownloadTask's outcomes: finish, progress and error get a JSON string, while pause
 * and cancel get nothing.
 */
package com.fenvabex.fflibrarydownload;

/**
 * @description: 下载进度回调
 *
 */
public interface DownloadListner {

    void onFinished(String json);

    void onProgress(String json);

    void onError(String json);

    void onPause();

    void onCancel();
}
