/*
 * Shows the popups for one trigger type and skips any already shown today according to
 * PopupMsgRecord. Type 1 uses the login group and type 2 the pay group. show picks the group from
 * the app config's popup data and filters it. If nothing is left, it posts the callback at once;
 * otherwise it keeps the callback and starts PopupActivity. onFinish posts the kept callback and
 * clears it.
 */
package com.lorneren.manager;

import android.app.Activity;

import com.lorneren.bean.PopupData;
import com.lorneren.bean.PopupInfo;
import com.lorneren.bean.PopupMsgRecord;
import com.lorneren.core.SdkCore;
import com.lorneren.open.SimpleCallback;
import com.lorneren.ui.activity.PopupActivity;
import com.lorneren.util.CommonUtils;
import com.lorneren.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMsgManager {

    private static final String TAG = LogUtils.makeLogTag("PopupMsgManager");

    private static volatile PopupMsgManager instance;

    /**
     * Kept between show and onFinish; a later show that has popups replaces it.
     */
    private SimpleCallback<Void> callback;

    public static PopupMsgManager getInstance() {
        if (instance == null) {
            synchronized (PopupMsgManager.class) {
                if (instance == null) {
                    instance = new PopupMsgManager();
                }
            }
        }
        return instance;
    }

    private PopupMsgManager() {
    }

    public void show(Activity activity, int type, SimpleCallback<Void> callback) {
        PopupData popupData = SdkCore.getInstance().getAppConfig().getPopupData();
        if (popupData == null) {
            invokeCallback(callback);
            return;
        }
        // Only type 1 prunes records from earlier days, so the pay path reads whatever is stored.
        if (type == 1) {
            // type为1时先清除过期弹框记录
            PopupMsgRecord.clearOutDateRecords();
        }
        List<PopupInfo> popupInfoList = null;
        if (type == 1 && popupData != null) {
            if (popupData.getLoginPopupGroup() != null
                    && !CommonUtils.isMapEmpty(popupData.getLoginPopupGroup().getPopupMap())) {
                popupInfoList = PopupMsgRecord.filterPopMsgList(
                        new ArrayList<>(popupData.getLoginPopupGroup().getPopupMap().values()));
            }
        } else if (type == 2 && popupData != null) {
            if (popupData.getPayPopupGroup() != null
                    && !CommonUtils.isMapEmpty(popupData.getPayPopupGroup().getPopupMap())) {
                popupInfoList = PopupMsgRecord.filterPopMsgList(
                        new ArrayList<>(popupData.getPayPopupGroup().getPopupMap().values()));
            }
        }
        // Any other type, a missing or empty group, and a fully filtered list all end here.
        if (CommonUtils.isEmpty(popupInfoList)) {
            // 没有弹框消息，直接返回
            invokeCallback(callback);
            return;
        }
        this.callback = callback;
        // When the activity is no longer valid, falls back to the context from ThreadUtils.
        PopupActivity.start(
                !ThreadUtils.isActivityValid(activity) ? ThreadUtils.getContext() : activity,
                popupInfoList);
    }


    /**
     * 接收来自PopupActivity的回调
     */
    public void onFinish() {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                    // Cleared inside the posted task, after the callback has run.
                    callback = null;
                }
            });
        }
    }

    private void invokeCallback(SimpleCallback<Void> callback) {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                }
            });
        }
    }
}
