package com.fenvabex.utils.ff;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.fenvabex.utils.LogUtils;

import java.io.IOException;

import wj.utils.WJUtils;

/**
 * Fashion Fantasy For Google Play Platform.
 */
public class FFUtilsGoogle extends FFUtilsAbroad {

    private static final int _IAB_ACTION_PURCHASE = 400001;
    private static final int _IAB_ACTION_FINISH = 400002;
    private static final int _IAB_ACTION_REFRESH = 400003;
    private static final int _IAB_ACTION_RETRY = 400004;

    private static FFGoogleIabUtils iabUtils;
    private static String advertisingId;
    private static boolean useExpansionFile = false;        // Use OBB File


    public static void setUseExpansionFile(boolean useExpansionFile) {
        FFUtilsGoogle.useExpansionFile = useExpansionFile;
    }

    public static boolean isUseExpansionFile() {
        return FFUtilsGoogle.useExpansionFile;
    }

    public void setIapServerVerificationEnabled(){
        FFGoogleIabUtils.setServerVerification(true);
    }

    public FFUtilsGoogle() {
        LogUtils.D("Fashion Fantasy Util for Google Play");
    }

    public void start(FFUtilsInterface interfaceObj){
        super.start(interfaceObj);

        //-- Start ChartBoost
        ChartBoostUtils.start(getActivity());
    }

    @Override
    public void onStart(){
        ChartBoostUtils.onStart(getActivity());
        super.onStart();
    }

    @Override
    public void onPause(){
        ChartBoostUtils.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onResume(){
        ChartBoostUtils.onResume(getActivity());
        super.onResume();
    }

    @Override
    public void onStop(){
        ChartBoostUtils.onStop(getActivity());
        super.onStop();
    }

    @Override
    public void onDestroy(){
        ChartBoostUtils.onDestroy(getActivity());
        super.onDestroy();
    }

    /**
     * Register IAP - In-App-Purchase
     */
    @Override
    public void registerIap() {
        if(iabUtils == null) {
            iabUtils = new FFGoogleIabUtils();
            iabUtils.registerIab(activityObj, this);
        }
    }

    /**
     * Request Purchase from Google IAB
     * @param param
     */
    @Override
    protected void requestIap(String param) {
        if (iabUtils != null) {
            iabUtils.purchaseItem(param);
        }
    }

    /**
     * After IAB Succeed, send IAB result to server via cocos2dx
     * @param param - sku|||orderId|||b64receipt|||signature|||developerPayload|||retry
     */
    protected void requestServerValidation(String param){
        iapCppCallback(0, param, _IAB_ACTION_PURCHASE);
    }

    /**
     * After Server Validate, finish the transaction
     * @param param
     */
    protected void finishIapTransaction(String param){
        if (iabUtils != null) {
            iabUtils.finishTransaction(param);
        }
    }

    protected void retryIapPurchase(){
        if (iabUtils != null) {
            iabUtils.retryPurchase();
        }
    }

    /**
     * UnRegister Google Play IAP - In-App-Purchase
     */
    @Override
    public void unRegisterIap() {
        if (iabUtils != null) {
            iabUtils.unRegisterIab();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtils.D("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (iabUtils != null && iabUtils.onActivityResult(requestCode, resultCode, data)) {
            // Google IAB Request
        } else {
            // Not handled by Google IAB, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void fetchAdvertisignId(){
        Thread idFetcher = new Thread() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(WJUtils.activityObj);
                } catch (IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                }

                if(adInfo != null){
                    FFUtilsGoogle.advertisingId = adInfo.getId();
                }
            }
        };

        idFetcher.start();
    }

    /**
     * <p>Override the WJUtils.onHandleMessage()，all data transfer between Android Main UI Thread and Cocos2dx Main UI Thread is via "android.os.Message". </p>
     * <ul>
     *      <li>Use Message.what to save the communication action type</li>
     *      <li>Use the "param" entry of Message.getData() to save the data transfer between Message. </li>
     * </ul>
     *
     * @param msg Message，The Android system Message object
     * @return Boolean.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        boolean result = true;
        //-- get message action type & param
        int actionType = msg.what;
        Bundle bundle = msg.getData();
        String param = bundle.getString("param");

        //-- excute according to action type
        switch (actionType) {
            case _IAB_ACTION_PURCHASE:
                requestIap(param);
                break;
            case _IAB_ACTION_FINISH:
                finishIapTransaction(param);
                break;
            case _IAB_ACTION_REFRESH:
                if(iabUtils != null) {
                    iabUtils.refreshIabInfo(param);
                }
                break;
            case _IAB_ACTION_RETRY:
                retryIapPurchase();
                break;
            default:
                result = super.onHandleMessage(msg);
                break;
        }
        return result;
    }

    /**
     * <p>Override the WJUtils.onHandleRetStringMessage() method，For all communication message，which need give a string result</p>
     *
     * <ul>
     *     <li>1. 79 - Store type. Return "0" for Google Play. </li>
     *     <li>2. 105 - Advertising id, or an empty String if not fetched yet. </li>
     *     <li>3. 112 - Return an empty String. </li>
     * </ul>
     *
     * @param actiontype, int, action message type.
     * @param str, String, parameter from Cocos2dx Main Thread.
     * @return String, String return as Message Return String. Can be used in Utils.sendMessage(msg)
     */
    @Override
    protected String onHandleRetStringMessage(int actiontype, String str) {
        String s;
        switch (actiontype) {
            case 79:

                s = "0";           //-- 0 - gplay
                break;
            case 105:
                s = advertisingId == null?"":advertisingId;
                break;
            case 112:
                s = "";
                break;
            default:
                s = super.onHandleRetStringMessage(actiontype, str);
                break;
        }
        return s;
    }

    @Override
    protected boolean canExitGame(){
        return true;
    }

    @Override
    protected void onActivityCreate(){
        fetchAdvertisignId();
    }

    @Override
    protected void onActivityStart() {
    }

    @Override
    protected void onActivityStop() {
    }

    @Override
    protected void onActivityPause() {
    }

    @Override
    protected void onActivityResume() {
    }

    @Override
    public void extractObbFile(){

    }

    @Override
    public void registerNotification(){

    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    @Override
    public String getStoreName(){
        return "google";
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    /**
     * The {@code requestServerValidation()} JNI callback native method for cocos2dx
     *
     * @param type
     * @param message
     * @param action
     */
    private native static void iapCppCallback(int type, String message, int action);

}
