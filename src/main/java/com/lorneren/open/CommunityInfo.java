/*
 * Names the community platform that SuperSDK.openCommunity asks the channel to open. An unset
 * platform reads as 0, the default.
 */
package com.lorneren.open;

/**
 * 社区参数。platform: 0 DEFAULT, 1 FACEBOOK, 2 TWITTER, 3 NAVER, 4 LINE, 6 CAFE.
 */
public class CommunityInfo {

    private int platform;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        return "CommunityInfo{" +
                "platform=" + platform +
                '}';
    }
}
