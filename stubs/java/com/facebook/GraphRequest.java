/* Stand-in for the Facebook SDK's GraphRequest: one Graph API request, answered from the signed-in account. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private static final String TAG = "GraphRequest";
    /**
     * Friends come in fixed pages of three ids, whatever limit is asked for: seven ids give pages
     * at offsets 0, 3 and 6.
     */
    private static final int PAGE_SIZE = 3;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final int offset;
    private Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback, int offset) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        this.offset = offset;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "/me", new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        }, 0);
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(token, graphPath, callback, 0);
    }

    /**
     * The parameters are kept but never read, so fields or limits the app sends do not change the
     * answer, unlike the real Graph API.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void executeAsync() {
        Log.d(TAG, "executeAsync " + graphPath + " offset " + offset);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    public GraphResponse executeAndWait() {
        Log.d(TAG, "executeAndWait " + graphPath + " offset " + offset);
        GraphResponse response = answer();
        callback.onCompleted(response);
        return response;
    }

    private GraphResponse answer() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current == null || accessToken != current) {
            return error("token is not the current one");
        }
        try {
            if (graphPath.equals("/me")) {
                JSONObject me = new JSONObject();
                me.put("id", current.getUserId());
                me.put("name", Profile.getCurrentProfile().getName());
                String email = current.getEmail();
                // Email is added whenever the account has one, even though no fields parameter
                // asked for it.
                if (email != null && email.length() > 0) {
                    me.put("email", email);
                }
                return new GraphResponse(me, null, null);
            }
            if (graphPath.equals("/" + current.getUserId() + "/friends")) {
                String friendIds = current.getFriendIds();
                String[] ids = (friendIds == null || friendIds.length() == 0)
                        ? new String[0] : friendIds.split(",");
                JSONArray data = new JSONArray();
                for (int i = offset; i < ids.length && i < offset + PAGE_SIZE; i++) {
                    JSONObject friend = new JSONObject();
                    friend.put("id", ids[i]);
                    data.put(friend);
                }
                JSONObject page = new JSONObject();
                page.put("data", data);
                GraphRequest next = null;
                if (offset + PAGE_SIZE < ids.length) {
                    next = new GraphRequest(accessToken, graphPath, callback, offset + PAGE_SIZE);
                }
                GraphRequest previous = null;
                if (offset > 0) {
                    previous = new GraphRequest(accessToken, graphPath, callback, offset - PAGE_SIZE);
                }
                return new GraphResponse(page, next, previous);
            }
        } catch (JSONException e) {
            return error(e.getMessage());
        }
        return error("unknown path");
    }

    private GraphResponse error(String reason) {
        Log.w(TAG, "error " + graphPath + ": " + reason);
        // A failure gives only a null JSON object, while the real SDK also sets an error on the
        // response.
        return new GraphResponse(null, null, null);
    }
}
