/* Stand-in for the Facebook SDK's AccessToken: the token of the account signed in on this device. */
package com.facebook;

public class AccessToken {
    private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final String email;
    private final String friendIds;
    private final long expires;

    /* The stand-in's own: made by LoginManager at sign-in; it also keeps the account's email and friend ids. */
    public AccessToken(String token, String userId, String email, String friendIds) {
        this.token = token;
        this.userId = userId;
        this.email = email;
        this.friendIds = friendIds;
        this.expires = System.currentTimeMillis() + LIFETIME_MILLIS;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /* The stand-in's own: set at sign-in and cleared (null) at sign-out by LoginManager. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return expires < System.currentTimeMillis();
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    /* The stand-in's own: the signed-in account's email (may be null or empty), read by GraphRequest. */
    public String getEmail() {
        return email;
    }

    /* The stand-in's own: the signed-in account's comma-separated friend ids (may be null or empty), read by GraphRequest. */
    public String getFriendIds() {
        return friendIds;
    }
}
