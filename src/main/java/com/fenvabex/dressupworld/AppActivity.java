/*
 * Hosts the game in a RelativeLayout content view and forwards each lifecycle step, activity
 * result and back press to one FFUtilsGoogle object created in onCreate. utils.start(this) hands
 * the activity over as the FFUtilsInterface, so the utils read the activity and the layout back
 * through getActivity and getLayout. The hook methods here answer false or null, and in WJUtils
 * such an answer leaves the message to the utils' own handler.
 */
package com.fenvabex.dressupworld;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.RelativeLayout;

import com.fenvabex.cpp.JniHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.ff.ChartBoostUtils;
import com.fenvabex.utils.ff.FFUtilsGoogle;
import com.fenvabex.utils.ff.FFUtilsInterface;

/**
 * The game screen: its layout is where the game's view sits, and it starts the utils that the game
 * talks to.
 */
public class AppActivity extends Activity implements FFUtilsInterface {
    private RelativeLayout layout;
    private FFUtilsGoogle utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before utils.start below, because the utils receive this activity
        // and can ask it for getLayout at once.
        layout = new RelativeLayout(this);
        setContentView(layout);

        utils = new FFUtilsGoogle();
        utils.start(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        utils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        utils.onResume();
        // The download task can be null when none exists, and this check keeps resume from failing
        // then.
        if (JniHelper.getDownloadTask() != null) {
            JniHelper.getDownloadTask().setGameResume();
        }
    }

    @Override
    protected void onPause() {
        // Here the utils are paused before super.onPause, and stop and destroy below also run
        // before super, the reverse of the start and resume order.
        utils.onPause();
        if (JniHelper.getDownloadTask() != null) {
            JniHelper.getDownloadTask().uploadActivityPauseLog();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        utils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        utils.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A true answer means ChartBoostUtils took the press, so the default back handling, which
        // would finish the activity, does not run.
        if (!ChartBoostUtils.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean onShowARCameraDialog(Uri uri, String dialogPrompt) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String path) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String path) {
        return false;
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        return false;
    }

    @Override
    public String onBeforeHandleRetStringMessage(int what, String msg) {
        return null;
    }

    @Override
    public void iapSuccess(String orderId) {
        // A successful purchase is only logged here.
        LogUtils.D("iapSuccess: " + orderId);
    }

    @Override
    public RelativeLayout getLayout() {
        return layout;
    }
}
