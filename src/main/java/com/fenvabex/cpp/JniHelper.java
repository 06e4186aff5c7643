package com.fenvabex.cpp;

/**
 * jni辅助类
 */

public class JniHelper {

    /**
     * Every callback below passes ONSTART (0) as the tag; only the code argument tells the events
     * apart.
     */
    private static final int ONSTART = 0;

    //下载回调
    private static final int DOWNLOAD_ONFINISH = 4001;
    /**
     * These codes cross the JNI boundary, so changing a value changes what native code receives.
     */
    private static final int DOWNLOAD_ONERROR = 4003;
    private static final int DOWNLOAD_ONPROGRESS = 4002;

    /**
     * Login and user-info codes are passed through SDKCallback unchanged.
     */
    private static final int SDK_ONLOGIN_SUCCESS = 10005;
    private static final int SDK_ONLOGIN_FAILED = 10006;
    private static final int SDK_ON_GET_USER_INFO_SUCCESS = 10008;
    private static final int SDK_ON_GET_USER_INFO_FAILED = 10009;
    //NDK通信
    private native static void  downloadCallback(int tag,String data,int code);
    /**
     * Both natives are bound by JNI name and signature; renaming them or changing parameter types
     * breaks linkage.
     */
    private native static void  SDKCallback(int tag,String data,int code);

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
