/*
 * Shows a notice page built in code. start() launches it with a title, onCreate takes the body
 * text from SdkCore's init data, and finish() reports the close to NoticeManager. The
 * finishNotified flag lets each instance report at most once. buildContent also lays out every
 * popup in PopupActivity.
 */
package com.lorneren.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorneren.bean.InitData;
import com.lorneren.core.SdkCore;
import com.lorneren.manager.NoticeManager;

/**
 * 初始化公告页：标题 + 公告内容 + 关闭按钮（视图在代码中创建）
 * <p>
 * Closing it in any way (button, back) tells NoticeManager once, so init goes on.
 */
public class NoticeActivity extends Activity {

    private static final String EXTRA_TITLE = "NoticeTitle";

    private boolean finishNotified;

    public static void start(Context context, String title) {
        Intent intent = new Intent(context, NoticeActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        // Android rejects startActivity from a non-Activity context unless FLAG_ACTIVITY_NEW_TASK
        // is set, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitData initData = SdkCore.getInstance().getInitData(this);
        setContentView(buildContent(this, getIntent().getStringExtra(EXTRA_TITLE),
                initData == null ? "" : initData.getNoticeContent(), "Close", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }));
    }

    @Override
    public void finish() {
        super.finish();
        // super.finish runs first; the flag then keeps a second tap or a later back press from
        // calling onFinish again.
        if (!finishNotified) {
            finishNotified = true;
            NoticeManager.getInstance().onFinish();
        }
    }

    /**
     * A vertical page: bold title, scrolling content, one button at the bottom. Shared with
     * PopupActivity.
     */
    static LinearLayout buildContent(Context context, String title, String content, String button,
                                     View.OnClickListener onClick) {
        // 16dp in pixels, e.g. density 2.0 gives 32px; it is the outer padding and the gap above
        // and below the content.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(titleView);

        ScrollView scroll = new ScrollView(context);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        contentView.setPadding(0, pad, 0, pad);
        scroll.addView(contentView);
        // Height 0 with weight 1 gives the scroll view all the space between title and button, so
        // long text scrolls while the button stays on screen.
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        Button buttonView = new Button(context);
        buttonView.setText(button);
        buttonView.setOnClickListener(onClick);
        root.addView(buttonView);
        return root;
    }
}
