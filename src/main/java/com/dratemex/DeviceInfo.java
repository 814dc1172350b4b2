package com.dratemex;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

/**
 * Java → JS 回调
 */
public class DeviceInfo {

    /**
     * Builds the statement {@code funcName(jsonArg)} and evaluates it on the engine's game thread.
     * Safe to call from any thread; statements run in the order of the calls.
     *
     * @param funcName JS 函数名，如 lets.sdk.onInitSdkCallback
     * @param jsonArg  JSON 文本，原样作为参数
     */
    public static void runJavaScriptFunc(String funcName, String jsonArg) {
        final String statement = funcName + "(" + jsonArg + ")";
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(statement);
            }
        });
    }
}
