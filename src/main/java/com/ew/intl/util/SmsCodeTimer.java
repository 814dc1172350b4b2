/*
 * The one countdown between two requests for an e-mail code. It outlives the screen that started
 * it, so a screen that opens again joins the running countdown through setListener. The listener
 * is held weakly so a closed screen is not kept alive.
 */
package com.ew.intl.util;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;

import java.lang.ref.WeakReference;

public class SmsCodeTimer {
    private static final SmsCodeTimer INSTANCE = new SmsCodeTimer();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<CountDown.CountDownListener> listenerRef = new WeakReference<>(null);
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            CountDown.CountDownListener listener = listenerRef.get();
            if (secondsLeft > 0) {
                handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
                if (listener != null) {
                    listener.onTick(secondsLeft);
                }
            } else if (listener != null) {
                listener.onFinish();
            }
        }
    };

    private SmsCodeTimer() {
    }

    public static SmsCodeTimer getInstance() {
        return INSTANCE;
    }

    /**
     * Starts (or restarts) a countdown of seconds: onPrepare and onTick(seconds) now, then onTick
     * each second and onFinish at 0. Call on the main thread.
     */
    public void start(int seconds, CountDown.CountDownListener listener) {
        handler.removeCallbacks(tick);
        listenerRef = new WeakReference<>(listener);
        secondsLeft = seconds;
        if (listener != null) {
            listener.onPrepare();
            listener.onTick(secondsLeft);
        }
        handler.postDelayed(tick, DateUtils.SECOND_IN_MILLIS);
    }

    /**
     * Ends the countdown without calling onFinish.
     */
    public void stop() {
        handler.removeCallbacks(tick);
        secondsLeft = 0;
    }

    /**
     * Makes listener the one that gets the callbacks; while a countdown runs it is told at once
     * (onPrepare, onTick with the seconds left).
     */
    public void setListener(CountDown.CountDownListener listener) {
        listenerRef = new WeakReference<>(listener);
        if (listener != null && secondsLeft > 0) {
            listener.onPrepare();
            listener.onTick(secondsLeft);
        }
    }
}
