/*
 * Bridges Java download and SDK results to native game code through two native callbacks.
 * startDownload creates or reuses one shared DownloadTask on the UI thread. The task's listener
 * forwards finish, progress and error JSON through downloadCallback with codes 4001, 4002 and
 * 4003. The login and user-info methods send their strings through SDKCallback with codes 10005 to
 * 10009. Every call passes ONSTART as the tag, so only the code tells the native side which event
 * arrived.
 */
package com.fenvabex.cpp;

import com.fenvabex.fflibrarydownload.DownloadListner;
import com.fenvabex.fflibrarydownload.DownloadTask;
import com.fenvabex.utils.ff.BaseApplication;

import wj.utils.WJUtils;

/**
 * jni辅助类
 */

public class JniHelper {

    /**
     * Zero, passed as the tag on every native call below.
     */
    private static final int ONSTART = 0;

    //下载回调
    private static final int DOWNLOAD_ONFINISH = 4001;
    private static final int DOWNLOAD_ONERROR = 4003;
    private static final int DOWNLOAD_ONPROGRESS = 4002;

    private static final int SDK_ONLOGIN_SUCCESS = 10005;
    private static final int SDK_ONLOGIN_FAILED = 10006;
    private static final int SDK_ON_GET_USER_INFO_SUCCESS = 10008;
    private static final int SDK_ON_GET_USER_INFO_FAILED = 10009;
    //NDK通信
    private native static void  downloadCallback(int tag,String data,int code);
    /**
     * Receives the string and one of the SDK_ codes; the tag is always ONSTART.
     */
    private native static void  SDKCallback(int tag,String data,int code);

    /**
     * The single task shared by all static methods; written only on the UI thread in
     * startDownload, and read by pause, cancel and getDownloadTask on the caller's thread.
     */
    private static DownloadTask downloadTask;

    /**
     * Hands the task's results on to the game; pause and cancel have no callback there.
     */
    private static final DownloadListner DOWNLOAD_LISTENER = new DownloadListner() {
        @Override
        public void onFinished(String json) {
            dowanloadSuccess(json);
        }

        @Override
        public void onProgress(String json) {
            dowanloadProgress(json);
        }

        @Override
        public void onError(String json) {
            dowanloadFailed(json);
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onCancel() {
        }
    };

    /**
     * 开始下载. The task is a Handler, so it is made on the UI thread; a running one goes on.
     */
    public static void startDownload(final String url, final String md5, final String baseUrl, final String downPath) {
        WJUtils.activityObj.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new task with this call's url, md5 and paths is made only when none exists or
                // the last one stopped; while one runs, the new arguments are dropped and start
                // runs on the old task.
                if (downloadTask == null || !downloadTask.isDownloading()) {
                    String deviceId = ((BaseApplication) WJUtils.activityObj.getApplication()).getDevicesId();
                    downloadTask = new DownloadTask(deviceId, url, md5, baseUrl, downPath, DOWNLOAD_LISTENER);
                }
                downloadTask.start();
            }
        });
    }

    /**
     * Does nothing before the first startDownload.
     */
    public static void pauseDownload() {
        if (downloadTask != null) {
            downloadTask.pause();
        }
    }

    public static void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    public static DownloadTask getDownloadTask() {
        return downloadTask;
    }

    /**
     * 下载成功
     */
    public static void dowanloadSuccess(String str){

        JniHelper.downloadCallback(ONSTART,str,DOWNLOAD_ONFINISH);
    }

    /**
     * 下载进度
     */
    public static void dowanloadProgress(String str){

        JniHelper.downloadCallback(ONSTART,str,DOWNLOAD_ONPROGRESS);

    }

    /**
     * 下载失败
     */
    public static void dowanloadFailed(String str) {

        JniHelper.downloadCallback(ONSTART,str,DOWNLOAD_ONERROR);

    }

    public static void sdkLoginSuccess(String str){
        SDKCallback(ONSTART,str,SDK_ONLOGIN_SUCCESS);
    }

    public static void sdkLoginFailed(String errMsg){
        SDKCallback(ONSTART,errMsg,SDK_ONLOGIN_FAILED);
    }

    public static void getSdkUserInfoSuccess(String str){
        SDKCallback(ONSTART,str,SDK_ON_GET_USER_INFO_SUCCESS);
    }

    public static void getSdkUserInfoFailed(String errMsg){
        SDKCallback(ONSTART,errMsg,SDK_ON_GET_USER_INFO_FAILED);
    }
}
