/*
 * Callbacks of a seconds countdown (see SmsCodeTimer), all on the main thread.
 */
package com.ew.intl.util;

public final class CountDown {

    private CountDown() {
    }

    public interface CountDownListener {
        /**
         * The countdown starts (or a new listener joins a running one).
         */
        void onPrepare();

        /**
         * Once a second while seconds are left.
         */
        void onTick(int secondsLeft);

        /**
         * The countdown reached 0.
         */
        void onFinish();
    }
}
