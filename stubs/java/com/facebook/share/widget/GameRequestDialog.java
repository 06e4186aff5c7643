/* Stand-in for the Facebook SDK's GameRequestDialog: sends an invitation to the signed-in person's friends. */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.UUID;

public class GameRequestDialog {
    private static final String TAG = "GameRequestDialog";

    private FacebookCallback<Result> callback;

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<Result> callback) {
        this.callback = callback;
    }

    public void show(GameRequestContent content) {
        Log.d(TAG, "show " + content.getTitle() + ": " + content.getMessage());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No dialog opens: any signed-in person succeeds with a random request id and
                // onCancel never comes, unlike the real friend picker.
                if (AccessToken.getCurrentAccessToken() != null) {
                    callback.onSuccess(new Result(UUID.randomUUID().toString()));
                } else {
                    callback.onError(new FacebookException("Not signed in to Facebook."));
                }
            }
        });
    }

    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }
}
