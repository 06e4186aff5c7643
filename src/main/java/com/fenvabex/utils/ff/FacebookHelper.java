/*
 * Connects the game to the Facebook SDK for login, reading the user's id, name and email, paging
 * the friend list, logging app events and showing a game request dialog. Results go to the native
 * side through facebookCppCallback, always with platform 0, a data string and an FFUtilsAbroad
 * code. One shared instance holds the login flag and user fields between calls. start must run
 * first: it creates the callback manager that login and the invite dialog report through, and
 * onActivityResult must forward activity results to it so those callbacks fire. The static event
 * methods use a logger that start also creates.
 */
package com.fenvabex.utils.ff;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.fenvabex.utils.LogUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class FacebookHelper {
    /**
     * Created on the first getInstance call and reused after that, so the login flag and user
     * fields persist across calls.
     */
    private static FacebookHelper instance;

    /**
     * Null until start runs; while it is null, onActivityResult forwards nothing and returns
     * false.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Set on a successful login and cleared only by logout; a failed user info request after login
     * leaves it set.
     */
    private boolean facebookLoginStatus = false;
    private String facebookUserId;
    private String facebookUserName;
    private String facebookUserEmail;
    /**
     * Reused between calls: cleared at the start of each friend list request and filled by the
     * page callbacks.
     */
    private ArrayList<String> facebookFriendList;
    private GameRequestDialog facebookRequestDialog;
    /**
     * Static so the static event methods can reach it; it is null until start runs, and
     * logFacebookEvent then logs nothing.
     */
    private static AppEventsLogger facebookLogger;

    private static final String FACEBOOK_PUBLIC_PROFILE_PERM = "public_profile";
    private static final String FACEBOOK_EMAIL_PERM = "email";

    private native static void facebookCppCallback(int platform, String data , int retCode);

    public static FacebookHelper getInstance() {
        if (instance == null) {
            instance = new FacebookHelper();
        }
        return instance;
    }

    public void start() {
        LogUtils.D("Facebook SDK Initialization.");
        // Created before registerCallback, which needs it, and before any invite dialog registers
        // its own callback on the same manager.
        facebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtils.D("Fenvabex Facebook Login Success.");
                // The game is not told yet: success is reported only once the user info request
                // below returns an id and a name.
                facebookLoginStatus = true;
                requestFacebookUserInfo();
            }

            @Override
            public void onCancel() {
                LogUtils.D("Fenvabex Facebook Login Cancel.");
                onFacebookLoginCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                LogUtils.D("Fenvabex Facebook Login Fail.");
                onFacebookLoginFailed();
                exception.printStackTrace();
            }
        });
        // Both lines read the activity from WJUtils, so it must be set before start runs.
        AppEventsLogger.activateApp(WJUtils.getInstance().getActivity().getApplication());
        facebookLogger = AppEventsLogger.newLogger(WJUtils.getInstance().getActivity());
    }

    private void requestFacebookUserInfo() {
        // Asks the Graph API for the current token's user; the answer arrives later on the
        // callback, which reports success or failure to the native side.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A failed request has no object, and is reported as a failed login.
                        if (object == null) {
                            onFacebookLoginFailed();
                            return;
                        }
                        try {
                            // Fields are read in order: id, name, email. A missing id or name throws
                            // and is reported as a failed login. A missing email is left empty.
                            facebookUserId = object.getString("id");
                            facebookUserName = object.getString("name");
                            facebookUserEmail = object.optString("email");
                            onFacebookLoginSuccess();
                        } catch (JSONException e) {
                            onFacebookLoginFailed();
                            e.printStackTrace();
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the answer to the three fields the callback reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void loginFacebookAccount() {
        // Returns without any native callback, so the game gets no answer in this case.
        if (!FacebookSdk.isInitialized()) {
            LogUtils.E("Facebook SDK is not initialized Successfully.");
            return;
        }
        // An existing login skips the dialog but still re-reads the user info, so the game gets
        // the same success callback as on a fresh login.
        if (facebookLoginStatus) {
            LogUtils.D("Facebook Already Logged In. Read User Information And Pass To Game.");
            requestFacebookUserInfo();
            return;
        }

        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(FACEBOOK_PUBLIC_PROFILE_PERM);
        permissions.add(FACEBOOK_EMAIL_PERM);
        // Opens the login screen; its outcome comes back through the callback registered in start
        // once onActivityResult passes the result on.
        LoginManager.getInstance().logInWithReadPermissions(WJUtils.getInstance().getActivity(), permissions);
    }

    public void validateFacebookAccount(String str) {
        if (!FacebookSdk.isInitialized()) {
            LogUtils.E("Facebook SDK is not initialized Successfully.");
            return;
        }
        // When the flag is set but no profile is cached, loginFacebookAccount still sees the flag
        // and re-reads the user info, so both branches end in the same request.
        if (!facebookLoginStatus) {
            loginFacebookAccount();
        } else {
            if (Profile.getCurrentProfile() != null) {
                requestFacebookUserInfo();
            } else {
                loginFacebookAccount();
            }
        }
    }

    /**
     * Sends no callback to the game; the user fields keep their values until the next info request
     * overwrites them.
     */
    public void logoutFacebookAccount() {
        if (!FacebookSdk.isInitialized()) {
            LogUtils.E("Facebook SDK is not initialized Successfully.");
        } else {
            LoginManager.getInstance().logOut();
            facebookLoginStatus = false;
        }
    }

    private void onFacebookLoginSuccess() {
        String info = buildFacebookUserInfo();
        LogUtils.D("Fenvabex Facebook Success. Info : " + info);
        // Success carries the user info string; failure and cancel send an empty string with their
        // own codes.
        facebookCppCallback(0, info, FFUtilsAbroad._FACEBOOK_CALLBACK_AUTH_SUCCESS);
    }

    private void onFacebookLoginFailed() {
        LogUtils.D("Fenvabex Facebook Failed.");
        facebookCppCallback(0, "", FFUtilsAbroad._FACEBOOK_CALLBACK_AUTH_FAIL);
    }

    private void onFacebookLoginCancel() {
        LogUtils.D("Fenvabex Facebook Cancelled.");
        facebookCppCallback(0, "", FFUtilsAbroad._FACEBOOK_CALLBACK_AUTH_CANCEL);
    }

    /**
     * With id 123, name Ann and an empty email this gives "id:123;name:Ann". The email part is
     * added only when it is non-empty, and optString yields an empty string for a missing email.
     */
    private String buildFacebookUserInfo() {
        StringBuilder info = new StringBuilder();
        info.append("id:").append(facebookUserId);
        info.append(";name:").append(facebookUserName);
        if (facebookUserEmail != null && facebookUserEmail.length() > 0) {
            info.append(";email:").append(facebookUserEmail);
        }
        return info.toString();
    }

    /**
     * Sends the friend ids to the native side with the friend list code, as one comma-separated
     * string. An empty string goes out at once when the flag is clear, the token is missing or
     * expired, or no user id is known.
     */
    public void getFacebookFriendList() {
        if (facebookFriendList == null) {
            facebookFriendList = new ArrayList<String>();
        }
        facebookFriendList.clear();

        // Used as a guarded if: the body always breaks or returns, so it runs at most once.
        while (facebookLoginStatus && AccessToken.getCurrentAccessToken() != null
                && !AccessToken.getCurrentAccessToken().isExpired()) {
            // Prefers the id from the last user info request and falls back to the cached
            // profile's id.
            String userId = facebookUserId;
            if (userId == null || userId.length() == 0) {
                if (Profile.getCurrentProfile() != null) {
                    userId = Profile.getCurrentProfile().getId();
                }
            }

            if (userId == null || userId.length() == 0) {
                break;
            }

            // For user id 123 the path is "/123/friends".
            String graphPath = "/" + userId + "/friends";
            GraphRequest request = GraphRequest.newGraphPathRequest(
                    AccessToken.getCurrentAccessToken(),
                    graphPath,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            try {
                                // A failed request has no object, and ends the list with the ids
                                // read so far, as a malformed page does.
                                if (response.getJSONObject() == null) {
                                    facebookCppCallback(0, buildFriendListString(facebookFriendList), FFUtilsAbroad._FACEBOOK_CALLBACK_FRIEND_LIST);
                                    return;
                                }
                                // Each entry of the page's data array must carry an id; the ids
                                // are appended to the shared list in page order.
                                JSONArray friendData = response.getJSONObject().getJSONArray("data");
                                for (int iFriend = 0; iFriend < friendData.length(); iFriend++) {
                                    String friendId = friendData.getJSONObject(iFriend).getString("id");
                                    facebookFriendList.add(friendId);
                                }

                                // move onto the next page
                                GraphRequest nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                                if (nextRequest != null) {
                                    // The next page reuses this callback, and executeAndWait runs
                                    // it before returning, so pages nest. Only the callback for
                                    // the last page, which has no next request, sends the
                                    // collected list.
                                    nextRequest.setCallback(this);
                                    nextRequest.executeAndWait();
                                } else {
                                    facebookCppCallback(0, buildFriendListString(facebookFriendList), FFUtilsAbroad._FACEBOOK_CALLBACK_FRIEND_LIST);
                                }

                            } catch (JSONException e) {
                                facebookCppCallback(0, buildFriendListString(facebookFriendList), FFUtilsAbroad._FACEBOOK_CALLBACK_FRIEND_LIST);
                                e.printStackTrace();
                            }
                        }
                    });
            request.executeAsync();
            // The ids reach the game when the paging ends.
            return;
        } // end of login check .
        // Reached when the loop condition fails or the break finds no user id.
        facebookCppCallback(0, "", FFUtilsAbroad._FACEBOOK_CALLBACK_FRIEND_LIST);
    }

    /**
     * For ids 1, 2 and 3 the loop writes "1,2," and the last id is appended alone, giving "1,2,3";
     * an empty list gives an empty string.
     */
    private String buildFriendListString(ArrayList<String> friendList) {
        String friendListString;
        if (friendList.size() == 0) {
            friendListString = "";
        } else {
            StringBuilder sbFriendList = new StringBuilder();
            for (int i = 0; i < friendList.size() - 1; i++) {
                sbFriendList.append(friendList.get(i)).append(",");
            }
            sbFriendList.append(friendList.get(friendList.size() - 1));
            friendListString = sbFriendList.toString();
        }
        return friendListString;
    }

    /**
     * The event Purchase goes to the purchase logger. Other events are logged bare when param is
     * empty, or else with param read as alternating keys and values joined by ||, so
     * "level||5||mode||hard" gives level=5 and mode=hard. The split must give an even number of
     * parts, since each key takes the next part as its value.
     */
    public static void logFacebookEvent(String event , String param) {
        if ( facebookLogger == null ) {
            return;
        }

        if (event.equals("Purchase")) {
            logFacebookPurchaseEvent(param);
        } else {
            if (param.length() == 0) {
                facebookLogger.logEvent(event);
                LogUtils.D("Facebook Event : "+event);
            } else {
                // The pipes are escaped because split takes a regex, where | means alternation.
                // The -1 limit keeps a trailing empty value, so "key||" still pairs key with "".
                String paramList[] = param.split("\\|\\|", -1);
                Bundle bundleParam = new Bundle();
                // Steps by two, so each even index is a key and the index after it is its value.
                for (int i = 0; i < paramList.length; i = i + 2) {
                    bundleParam.putString(paramList[i], paramList[i+1]);
                }
                facebookLogger.logEvent(event,bundleParam);
                LogUtils.D("Facebook Event : "+event + " with Params : " + param);
            }
        }
    }

    public static void logFacebookPurchaseEvent(String param)
    {
        // Without a limit, split drops trailing empty parts. Fewer than four parts returns at
        // once, so "Price||1.99" alone logs nothing, while "Price||1.99||Currency||EUR" logs 1.99
        // in EUR.
        String paramList[] = param.split("\\|\\|");
        if (paramList.length < 4 ) {
            return;
        }
        // Defaults used when the keys are absent: price 0.0 and US dollars. Unknown keys are
        // skipped.
        Double price = 0.0;
        Currency currency = Currency.getInstance("USD");
        for (int i = 0; i < paramList.length; i = i + 2) {
            if (paramList[i].equals("Price")) {
                price = Double.parseDouble(paramList[i+1]);
            } else if (paramList[i].equals("Currency")) {
                currency = Currency.getInstance(paramList[i+1]);
            }
        }

        // A missing, zero or negative price logs no purchase.
        if (price > 0.0) {
            facebookLogger.logPurchase(BigDecimal.valueOf(price), currency);
            LogUtils.D("Facebook Purchase Event : " + currency.toString() + " - " + price);
        }
    }

    /**
     * The dialog is built once and registered on the shared callback manager; its outcomes are
     * only logged, never sent to the game.
     */
    public void facebookInvite() {
        if ( facebookRequestDialog == null ) {
            facebookRequestDialog = new GameRequestDialog(WJUtils.getInstance().getActivity());
            facebookRequestDialog.registerCallback(
                    facebookCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            LogUtils.D("Facebook Game Request Success. Request Id : "+ result.getRequestId());
                        }

                        @Override
                        public void onCancel() {
                            LogUtils.D("Facebook Game Request Canceled by user.");
                        }

                        @Override
                        public void onError(FacebookException error) {
                            LogUtils.D("Facebook Game Reqeust Failed. Error Message : "+ error.toString());
                        }
                    });
        }

        // The request message and title are fixed here.
        GameRequestContent content = new GameRequestContent.Builder()
            .setMessage("Come play Fashion Fantasy with me.")
            .setTitle("Fashion Fantasy Invitation")
            .build();

        facebookRequestDialog.show(content);
    }

    /**
     * Must be called from the activity's onActivityResult for the login and dialog callbacks to
     * fire. Returns true whenever the manager exists, whatever the request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            LogUtils.D("Facebook Callback Manager onActivityResult");
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            return  true;
        }
        return false;
    }
}
