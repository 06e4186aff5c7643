package com.fenvabex.utils.ff;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import wj.utils.WJUtils;

public abstract class FFUtilsAbroad extends WJUtils {

    public static final int _FACEBOOK_ACTION_LOGIN = 700001;
    public static final int _FACEBOOK_ACTION_VALIDATE = 700002;
    public static final int _FACEBOOK_ACTION_LOGOUT = 700003;
    public static final int _FACEBOOK_ACTION_INVITE = 700004;
    public static final int _FACEBOOK_ACTION_FRIEND_LIST = 700005;

    public static final int _FACEBOOK_CALLBACK_AUTH_SUCCESS = 700101;
    public static final int _FACEBOOK_CALLBACK_AUTH_FAIL = 700102;
    public static final int _FACEBOOK_CALLBACK_AUTH_CANCEL = 700103;
    public static final int _FACEBOOK_CALLBACK_FRIEND_LIST = 700104;

    @Override
    public void start(FFUtilsInterface interfaceObj) {
        super.start(interfaceObj);

        AdsHelper.getInstance().start();
        FacebookHelper.getInstance().start();
        AppsFlyerHelper.getInstance().start();
    }

    @Override
    public void onDestroy(){
        AdsHelper.getInstance().onDestroy();

        super.onDestroy();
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
            case 12:
                AdsHelper.getInstance().showBanner(param);
                break;
            case 13:
                AdsHelper.getInstance().hideBanner();
                break;
            case 31:
                AdsHelper.getInstance().showInterstitial(param);
                break;
            case 35:
                AdsHelper.getInstance().removeBanner();
                break;
            case 51:
                AdsHelper.getInstance().playRewardedVideo(param);
                break;

            case _FACEBOOK_ACTION_LOGIN:
                FacebookHelper.getInstance().loginFacebookAccount();
                break;
            case _FACEBOOK_ACTION_VALIDATE:
                FacebookHelper.getInstance().validateFacebookAccount(param);
                break;
            case _FACEBOOK_ACTION_LOGOUT:
                FacebookHelper.getInstance().logoutFacebookAccount();
                break;
            case _FACEBOOK_ACTION_INVITE:
                FacebookHelper.getInstance().facebookInvite();
                break;
            case _FACEBOOK_ACTION_FRIEND_LIST:
                FacebookHelper.getInstance().getFacebookFriendList();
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
     *     <li>1. 36 - Banner Enable Check (ether Enable / Disable the curretn banner of not. Return a string "Y" / "N") </li>
     *     <li>2. 52 - Check if rewarded video is ready to be play.</li>
     *     <li>3. 57 - Banner Display Check (Check is banner is displayed or not. Return a String "Y" / "N") </li>
     *     <li>4. 102 - To Fetch Banner Size. Return String format {width}x{height}, rectangle the real view of banner , unit in pix(PX) </li>
     *     <li>5. 118 - Check if the interstitial is ready. Return a String "1" / "0" </li>
     * </ul>
     *
     * @param actionType, int, action message type.
     * @param str, String, parameter from Cocos2dx Main Thread.
     * @return String, String return as Message Return String. Can be used in Utils.sendMessage(msg)
     */
    @Override
    protected String onHandleRetStringMessage(int actionType, String str) {
        String result;
        switch (actionType) {
            case 36:
                result = AdsHelper.getInstance().isBannerVisible() ? "Y" : "N";
                break;
            case 52:
                result = AdsHelper.getInstance().isRewardedVideoReady() ? "1" : "0";
                break;
            case 57:
                result = AdsHelper.getInstance().isBannerDisplayed() ? "Y" : "N";
                break;
            case 102:
                result = AdsHelper.getInstance().getBannerSize();
                break;
            case 118:
                result = AdsHelper.getInstance().isInterstitialReady(str) ? "1" : "0";
                break;
            default:
                result = super.onHandleRetStringMessage(actionType, str);
                break;
        }
        return result;
    }

    /**
     * This method is for Facebook callback after user give some authorize operations.
     * <ul>
     * <li> _FACEBOOK_AUTH_SUCCESS - 700101 - After user authorize Facebook account successfully. This code is followed by a String with Facebook token.
     * <li> _FACEBOOK_AUTH_FAIL - 700102 - Facebook account authorize failure. This code is followed by a String with none data information.
     * <li> _FACEBOOK_AUTH_CANCEL - 700103 - User cancel the authorize request. This code is followed by a String with none data information.
     * </ul>
     *
     * @param requestCode, the request code for Activity.startActivityForResult()
     * @param resultCode, request result from Facebook SDK
     * @param data , Information send back from Facebook SDK, can be null.
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //-- Facebook Authorize callback
        FacebookHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
