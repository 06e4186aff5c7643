/*
 * Holds one download report that DownloadTask fills through the setters and turns into a flat JSON
 * object with toJson before posting it. Every field is a String, so lengths and millisecond times
 * travel as text, and each JSON key is spelled exactly like its field. DownloadTask keeps one
 * instance per task and reuses it for each upload, so a value stays set until it is overwritten.
 */
package com.fenvabex.fflibrarydownload;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadMessage {

    /*"ip": "10.57.34.26",
            "begintime": "开始下载时间",
            "total_length": "文件总长度",
            "current_length":"当前下载的长度"
            "code_version": "game app 版本编号",
            "downloaded": "是否下载成功0：成功, 1：失败",
            "error_msg": "下载中断的原因",
            "uploadtime": "当前时间",
            "md5":"当前文件md5值",
            "endpoint":"是否断点续传0：是, 1：否",
            "country":"国家",
            "game_pause":"游戏切后台",
            "deviceid":"设备唯一标识",
            "endtime":"下载结束时间"*/

    private String ip;
    private String begintime;
    /**
     * Set from the response's contentLength, which OkHttp gives as -1 when the length is unknown.
     */
    private String total_length;
    /**
     * Filled from DownloadTask's summed part progress at each upload.
     */
    private String current_length;
    private String code_version;
    private String downloaded;
    private String error_msg;
    /**
     * Rewritten with the current time before every upload.
     */
    private String uploadtime;
    private String md5;
    private String endpoint;
    private String country;
    /**
     * DownloadTask writes "1" at construction and in setGameResume, and "0" in
     * uploadActivityPauseLog.
     */
    private String game_pause;
    /**
     * Given once, from the DownloadTask constructor's deviceid argument.
     */
    private String deviceid;
    /**
     * Set only by an upload that carries a final response, so progress reports sent before the end
     * leave it absent.
     */
    private String endtime;

    public String getGame_pause() {
        return game_pause;
    }

    public void setGame_pause(String game_pause) {
        this.game_pause = game_pause;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getTotal_length() {
        return total_length;
    }

    public void setTotal_length(String total_length) {
        this.total_length = total_length;
    }

    public String getCurrent_length() {
        return current_length;
    }

    public void setCurrent_length(String current_length) {
        this.current_length = current_length;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getCode_version() {
        return code_version;
    }

    public void setCode_version(String code_version) {
        this.code_version = code_version;
    }

    public String getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(String downloaded) {
        this.downloaded = downloaded;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * Builds a new JSONObject on each call. org.json drops a key whose value is null, so unset
     * fields are left out of the string rather than sent as null; md5 and endtime, for example,
     * are absent from the first progress report.
     */
    public String toJson() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ip", ip);
        jsonObject.put("begintime",begintime);
        jsonObject.put("total_length",total_length);
        jsonObject.put("current_length",current_length);
        jsonObject.put("code_version",code_version);
        jsonObject.put("downloaded",downloaded);
        jsonObject.put("error_msg",error_msg);
        jsonObject.put("uploadtime",uploadtime);
        jsonObject.put("md5",md5);
        jsonObject.put("endpoint",endpoint);
        jsonObject.put("country",country);
        jsonObject.put("game_pause",game_pause);
        jsonObject.put("deviceid",deviceid);
        jsonObject.put("endtime",endtime);
        return jsonObject.toString();
    }

}
