/*
 * Decides whether the notice screen is due and counts each showing per day in the
 * "notice_init_count" preference. When no notice is due, show posts the caller's callback at once.
 * Otherwise it keeps the callback in a static field, starts NoticeActivity and bumps the day's
 * record, and onFinish later posts the kept callback.
 */
package com.lorneren.manager;

import android.content.Context;

import com.lorneren.bean.InitData;
import com.lorneren.bean.NoticeRecord;
import com.lorneren.core.SdkCore;
import com.lorneren.open.SimpleCallback;
import com.lorneren.ui.activity.NoticeActivity;
import com.lorneren.util.LogUtils;
import com.lorneren.util.PrefsStore;
import com.lorneren.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 公告相关调度器
 *
 */
public class NoticeManager {

    private static final String TAG = LogUtils.makeLogTag("NoticeManager");


    private static NoticeManager instance;

    /**
     * Static and never cleared by onFinish, so it keeps the last callback until the next show
     * replaces it.
     */
    private static SimpleCallback<Void> callback;

    public static NoticeManager getInstance() {
        if (instance == null) {
            instance = new NoticeManager();
        }
        return instance;
    }

    private NoticeManager() {
    }

    public void show(Context context, SimpleCallback<Void> simpleListener) {
        if (!needShowNotice(context)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    simpleListener.callback(null);
                }
            });
            return;
        }

        callback = simpleListener;
        NoticeActivity.start(context, SdkCore.getInstance().getInitData(context).getNoticeTitle());
        // The count goes up as soon as the activity is asked to open, not when it closes.
        updateNoticeRecord(context);
    }

    /**
     * 接收来自NoticeActivity的回调
     */
    public void onFinish() {
        if (callback != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.callback(null);
                }
            });
        }
    }

    private boolean needShowNotice(Context context) {
        InitData initData = SdkCore.getInstance().getInitData(context);
        if (initData == null) {
            return false;
        }
        // 显示开关是否打开
        int showSwitch = initData.getNoticeSwitch();
        if (showSwitch == 0) {
            return false;
        }
        // 标题是否设置过
        String title = initData.getNoticeTitle();
        if (StringUtils.isEmpty(title)) {
            return false;
        }
        // 显示次数是否有值
        int showCount = initData.getNoticeShowCount();
        if (showCount <= 0) {
            return false;
        }
        // 从本地读取历史记录，判断是不是已经显示过了
        NoticeRecord record = NoticeRecord.parse(PrefsStore.getString("notice_init_count", ""));
        LogUtils.d(TAG, "needShowNotice: record: %s", record);
        // Due when the stored date is not today, or today's count is below the limit. For example,
        // with a limit of 2 and today's count at 2 this gives false; a record from an earlier day
        // gives true.
        return !record.isSameDate(todayDate()) || record.getCount() < showCount;
    }

    private void updateNoticeRecord(Context context) {
        String currentDate = todayDate();
        NoticeRecord record = NoticeRecord.parse(PrefsStore.getString("notice_init_count", ""));
        record.update(currentDate);
        PrefsStore.putString("notice_init_count", record.toJsonStr());
        LogUtils.d(TAG, "updateNoticeRecord: record: %s", record);
    }

    private String todayDate() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // yyyyMMdd text is what NoticeRecord compares.
        return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
}
