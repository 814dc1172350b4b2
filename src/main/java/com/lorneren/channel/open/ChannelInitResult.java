/*
 * Result of channel initialisation that carries one H5 URL to ChannelInitListener.onSuccess
 * through BaseChannel.callbackInitSuccess.
 */
package com.lorneren.channel.open;

public class ChannelInitResult {
    /**
     * H5地址
     */
    private String h5Url;

    public ChannelInitResult(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    @Override
    public String toString() {
        return "ChannelInitResult{" +
                "h5Url='" + h5Url + '\'' +
                '}';
    }
}
