/*
 * Walks the popups given to start(), one page at a time. onCreate reads the list from the intent
 * and the position from saved state, and showCurrent records and draws the popup at index. Each
 * tap moves index forward until the list ends, and then finish() reports to PopupMsgManager. index
 * is the only value kept across recreation, through onSaveInstanceState.
 */
package com.lorneren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorneren.bean.PopupInfo;
import com.lorneren.bean.PopupMsgRecord;
import com.lorneren.core.SdkCore;
import com.lorneren.manager.PopupMsgManager;
import com.lorneren.open.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹框信息流：依次显示每个弹框（标题、内容、"Next"/"Close"），视图在代码中创建
 * <p>
 * Each popup shown is recorded for today and the current openId, so it is not shown again today.
 * Closing the page in any way tells PopupMsgManager once; popups not reached are not recorded.
 */
public class PopupActivity extends Activity {

    private static final String EXTRA_POPUPS = "Popups";
    private static final String STATE_INDEX = "Index";

    private List<PopupInfo> popups;
    private int index;
    private boolean finishNotified;

    /**
     * @param context may be the application context
     */
    public static void start(Context context, List<PopupInfo> popups) {
        Intent intent = new Intent(context, PopupActivity.class);
        // The list is copied into an ArrayList so that it can be passed as a Serializable extra.
        intent.putExtra(EXTRA_POPUPS, new ArrayList<>(popups));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        popups = (List<PopupInfo>) getIntent().getSerializableExtra(EXTRA_POPUPS);
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(STATE_INDEX);
        }
        // A missing list, an empty list, or a restored index past the end closes the page at once,
        // and the close is still reported through finish().
        if (popups == null || index >= popups.size()) {
            finish();
            return;
        }
        showCurrent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_INDEX, index);
    }

    private void showCurrent() {
        PopupInfo popup = popups.get(index);
        UserInfo user = SdkCore.getInstance().getUserInfo();
        // The record is saved when a popup is shown, not when it is tapped; with no user, an empty
        // string is passed in place of the openId.
        PopupMsgRecord.saveTodayRecord(user == null ? "" : user.getOpenId(), popup.getPopId());
        // For 3 popups, index 2 is last and its button reads Close, while indexes 0 and 1 read
        // Next.
        boolean last = index == popups.size() - 1;
        setContentView(NoticeActivity.buildContent(this, popup.getTitle(), popup.getContent(),
                last ? "Close" : "Next", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        index++;
                        if (index < popups.size()) {
                            showCurrent();
                        } else {
                            finish();
                        }
                    }
                }));
    }

    @Override
    public void finish() {
        super.finish();
        // Stops a second call to finish() from reporting again.
        if (!finishNotified) {
            finishNotified = true;
            PopupMsgManager.getInstance().onFinish();
        }
    }
}
