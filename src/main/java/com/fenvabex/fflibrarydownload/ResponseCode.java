/*
 * Integer status codes for a download: zero while it is in progress, one on success, and each
 * negative value from -1 to -5 for a different kind of failure.
 */
package com.fenvabex.fflibrarydownload;

public class ResponseCode {
    /**
     * 正在下载。不可以操作。
     */
    public static final int PROGRESS =0;
    /**
     * 下载成功完成。
     */
    public static final int SUCCESS =1;
    /**
     * 网络异常。
     */
    public static final int NET_ERROR =-1;
    /**
     * i/o错误。
     */
    public static final int IO_ERROR =-2;
    /**
     * md5校验失败。
     */
    public static final int MD5_ERROR =-3;
    /**
     * 未知程序异常。
     */
    public static final int UNKNOW=-4;
    /**
     * JSON转换异常
     */
    public static final int JSON_EXCEPTION=-5;

}
