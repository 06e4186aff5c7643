/* Stand-in for the Facebook SDK's LoginManager: signs the person in to and out of Facebook. */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";

    private static LoginManager instance;

    private static String accountId;
    private static String accountName;
    private static String accountEmail;
    private static String accountFriendIds;
    private static boolean cancelNext;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /* The stand-in's own control: the account the person would sign in with. A null id clears it. */
    public static void setAccount(String id, String name, String email, String friendIds) {
        accountId = id;
        accountName = name;
        accountEmail = email;
        accountFriendIds = friendIds;
    }

    /* The stand-in's own control: the person cancels the next login. */
    public static void cancelNextLogin() {
        cancelNext = true;
    }

    /**
     * The CallbackManager is ignored: results go straight to the callback rather than through
     * onActivityResult as in the real SDK.
     */
    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * No Facebook screen opens and the permissions are only logged; the result comes from the
     * setAccount values and is posted to the main thread.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cancelNext) {
                    cancelNext = false;
                    Log.d(TAG, "login cancelled");
                    callback.onCancel();
                } else if (accountId == null) {
                    Log.d(TAG, "login failed: no account");
                    callback.onError(new FacebookException("No Facebook account signed in on this device."));
                } else {
                    AccessToken token = new AccessToken(UUID.randomUUID().toString(), accountId,
                            accountEmail, accountFriendIds);
                    AccessToken.setCurrentAccessToken(token);
                    Profile.setCurrentProfile(new Profile(accountId, accountName));
                    Log.d(TAG, "login success " + accountId);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        Log.d(TAG, "logOut");
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
