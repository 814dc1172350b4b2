/*
 * Hands this Activity to SdkPlatform in onCreate, then forwards each lifecycle, new-intent,
 * permission and activity-result callback to it. Every override calls super first, except
 * onBackPressed.
 */
package com.melberel.ddjkr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dratemex.SdkPlatform;

/**
 * 启动页：把 Activity 交给 SdkPlatform，并转发生命周期和结果回调
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after super.onCreate, so every forwarded callback comes after it.
        SdkPlatform.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkPlatform.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkPlatform.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkPlatform.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkPlatform.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkPlatform.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkPlatform.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkPlatform.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null when the started activity returned no intent; it is passed to
        // SdkPlatform as is.
        SdkPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * super.onBackPressed is not called, so the back key does nothing here unless
     * SdkPlatform.onBackPressed acts on it.
     */
    @Override
    public void onBackPressed() {
        SdkPlatform.onBackPressed();
    }
}
