/*
 * Bundles the SDK's UserData with a TwitterSession. Both are set in the constructor and may be
 * replaced later, and neither is checked for null.
 */
package com.ew.intl.bean;

import com.twitter.sdk.android.core.TwitterSession;

public class SessionData {

    private UserData userData;
    private TwitterSession twitterSession;

    public SessionData(UserData userData, TwitterSession twitterSession) {
        this.userData = userData;
        this.twitterSession = twitterSession;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public TwitterSession getTwitterSession() {
        return twitterSession;
    }

    public void setTwitterSession(TwitterSession twitterSession) {
        this.twitterSession = twitterSession;
    }

    /**
     * Both parts are inserted through their own toString. The session is written under the key
     * twitterData, not twitterSession.
     */
    @Override
    public String toString() {
        return "{" +
                "\"userData\":" + userData +
                ",\"twitterData\":" + twitterSession +
                '}';
    }
}
