/*
 * Declares what a host supplies to this package: its Activity and layout, boolean answers at steps
 * of an AR camera flow and before messages are handled, string replies to numbered messages, and
 * notice of a paid order.
 */
package com.fenvabex.utils.ff;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.RelativeLayout;

public interface FFUtilsInterface {
    Activity getActivity();

    // API回调: 是否需要显示对话框
    public boolean onShowARCameraDialog(Uri uri, String dialogPrompt);
    public boolean onARCameraComplete(String path);
    // 显示AR对话框前回调
    public boolean onBeforeShowARDialogPrompt(String path);

    // 在处理游戏消息之前调用
    public boolean onBeforeHandleMessage(Message msg);
    // 在处理游戏消息之前调用
    public String onBeforeHandleRetStringMessage(int what, String msg);
    // iap成功后，调用此方法通知游戏
    public void iapSuccess(String orderId);


    public RelativeLayout getLayout();    
}
