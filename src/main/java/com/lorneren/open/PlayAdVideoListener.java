/*
 * Callback for ad video playback that reports only failure.
 */
package com.lorneren.open;

/**
 * 广告视频播放回调
 */
public interface PlayAdVideoListener {

    void onFail();
}
