/*
 * Pairs a Twitter user id and username with the TwitterAuthToken from the Twitter SDK, and exposes
 * them through plain getters and setters.
 */
package com.ew.intl.bean;

import com.twitter.sdk.android.core.TwitterAuthToken;

public class TwitterUser {

    private String userId;
    private String username;
    private TwitterAuthToken authToken;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    /**
     * authToken is appended without quotes, so the output shows the token's own toString text, or
     * the bare word null when it is unset.
     */
    @Override
    public String toString() {
        return "{" +
                "\"userId\":\"" + userId + "\"" +
                ",\"username\":\"" + username + "\"" +
                ",\"authToken\":" + authToken +
                '}';
    }
}
