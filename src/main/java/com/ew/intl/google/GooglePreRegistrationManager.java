/*
 * Provides a log tag and a preRegister method whose body is empty, so calling it does nothing.
 */
package com.ew.intl.google;

import com.ew.intl.util.LogUtil;

/**
 * 事前注册的商品管理类.
 */
public class GooglePreRegistrationManager {

    private static final String TAG = LogUtil.makeLogTag("GooglePreRegistrationManager");

    /** 事前注册 */
    public static void preRegister() {
    }

}
