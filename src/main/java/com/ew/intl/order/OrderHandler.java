package com.ew.intl.order;

import android.app.Activity;

import com.ew.intl.open.Callback;

/**
 * 未处理订单处理者
 */
abstract class OrderHandler {
    /**
     * 处理未处理订单
     */
    abstract void handle(Activity activity, Callback<Boolean> callback);

}
