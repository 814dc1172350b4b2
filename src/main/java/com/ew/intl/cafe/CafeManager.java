/*
 * Lazily creates one shared manager that builds a client factory by class name through reflection
 * and asks it for an ICafeClient. When the factory cannot be created, client stays null, and init
 * and launchCafe then do nothing. init reads the client id, secret, cafe id and video-record flag
 * from SdkConfig and passes them to the client. launchCafe does not check whether init has run.
 */
package com.ew.intl.cafe;

import android.content.Context;

import com.ew.intl.manager.SdkConfig;
import com.ew.intl.open.ICafeClient;
import com.ew.intl.open.ICafeClientFactory;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.NumberUtils;
import com.ew.intl.util.reflect.ReflectUtils;

public class CafeManager {

    private static final String TAG = LogUtil.makeLogTag("CafeManager");

    private static final String FACTORY_CLASS_NAME = "com.ew.intl.open.CafeClientFactory";

    /**
     * Set at most once, in the constructor, and never reassigned afterwards, so hasClient gives
     * the same answer for the life of the instance.
     */
    private ICafeClient client;

    /**
     * volatile together with the double null check in getInstance makes sure threads create only
     * one instance and see it fully built.
     */
    private static volatile CafeManager instance;

    private CafeManager() {
        ICafeClientFactory factory = ReflectUtils.newInstance(FACTORY_CLASS_NAME, ICafeClientFactory.class);
        if (factory != null) {
            client = factory.createClient();
        }
    }

    public static CafeManager getInstance() {
        if (instance == null) {
            synchronized (CafeManager.class) {
                if (instance == null) {
                    instance = new CafeManager();
                }
            }
        }
        return instance;
    }

    private boolean hasClient() {
        return client != null;
    }

    public void init(Context context) {
        LogUtil.d(TAG, "init: ctx: " + context);
        if (hasClient()) {
            String clientId = SdkConfig.getInstance().getCafeClientId();
            String clientSecret = SdkConfig.getInstance().getCafeClientSecret();
            // The cafe id is stored in config as text and is converted with NumberUtils.toInt
            // before it reaches the client.
            int cafeId = NumberUtils.toInt(SdkConfig.getInstance().getCafeId());
            LogUtil.d(TAG, "Cafe: clientId: " + clientId + ", cafeId: " + cafeId);
            client.init(context, clientId, clientSecret, cafeId);
            client.enableVideoRecord(context, SdkConfig.getInstance().isCafeVideoRecordEnabled());
        }
    }

    public void launchCafe(Context context) {
        LogUtil.d(TAG, "launchCafe: ctx: " + context);
        if (hasClient()) {
            client.launchCafe(context);
        }
    }

}
