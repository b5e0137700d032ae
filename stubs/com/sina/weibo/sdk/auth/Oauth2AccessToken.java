/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): a sign-in token, with the setters and getters
 * a store of it (AccessTokenKeeper) needs.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String mUid = "";
    private String mToken = "";
    /** Time the token runs out, ms since the epoch. */
    private long mExpiresTime;

    /** Reads a token from the values a sign-in hands back; null without values. */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        if (values == null) {
            return null;
        }
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.setUid(values.getString("uid", ""));
        t.setToken(values.getString("access_token", ""));
        String expiresIn = values.getString("expires_in");
        if (expiresIn != null && !expiresIn.isEmpty() && !"0".equals(expiresIn)) {
            t.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return t;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getExpiresTime() {
        return mExpiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        mExpiresTime = expiresTime;
    }
}
