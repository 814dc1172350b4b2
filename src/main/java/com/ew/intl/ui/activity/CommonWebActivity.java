/*
 * A web page in the SDK (privacy policy, terms of use, customer service): a WebView that loads
 * the URL, with the title in the window's title bar. Links open inside the page; the back key goes
 * back in the page history first.
 */
package com.ew.intl.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.LogUtil;

public class CommonWebActivity extends BaseActivity {
    private static final String TAG = LogUtil.makeLogTag("CommonWebActivity");
    private static final String EXTRA_TITLE = "Title";
    private static final String EXTRA_URL = "Url";
    private static final String EXTRA_FULL_SCREEN = "FullScreen";

    private WebView webView;

    /**
     * @param fullScreen true: no title bar
     */
    public static void start(Activity activity, String title, String url, boolean fullScreen) {
        Intent intent = new Intent(activity, CommonWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FULL_SCREEN, fullScreen);
        ActivityHelper.startActivity(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);
        setTitle(getIntent().getStringExtra(EXTRA_TITLE));
        if (TextUtils.isEmpty(url)) {
            LogUtil.w(TAG, "onCreate: no url");
            closePage();
            return;
        }

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    protected boolean needsTitleBar() {
        return !getIntent().getBooleanExtra(EXTRA_FULL_SCREEN, false);
    }

    @Override
    public void onBackPressed() {
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            closePage();
        }
    }

    @Override
    protected void onDestroy() {
        if (null != webView) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
