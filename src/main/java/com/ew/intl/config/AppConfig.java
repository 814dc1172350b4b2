/*
 * The ew SDK's session and settings holder: the config (debug flag from the manifest meta-data
 * EW_DEBUG), the locale config (privacy policy, terms of use and customer-service URLs from the
 * bundled asset ew/locale_config.json), the init data the server sent and the signed-in user. The
 * two configs are read once on first use; init data and user live in memory and are replaced by
 * AccountApi.
 */
package com.ew.intl.config;

import android.content.Context;

import com.ew.intl.bean.InitData;
import com.ew.intl.bean.UserData;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.FileUtils;
import com.ew.intl.util.LogUtil;

import org.json.JSONObject;

public class AppConfig {
    private static final String TAG = LogUtil.makeLogTag("AppConfig");
    private static final String LOCALE_CONFIG_ASSET = "ew/locale_config.json";
    private static final AppConfig INSTANCE = new AppConfig();

    private volatile Config config;
    private volatile LocaleConfig localeConfig;
    private volatile InitData initData;
    private volatile UserData userData;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public Config getConfig(Context context) {
        if (config == null) {
            config = new Config(Boolean.parseBoolean(ActivityHelper.getMetaData(context, "EW_DEBUG")));
        }
        return config;
    }

    /**
     * A missing or broken asset gives empty URLs rather than null.
     */
    public LocaleConfig getLocaleConfig(Context context) {
        if (localeConfig == null) {
            JSONObject json = new JSONObject();
            try {
                json = new JSONObject(FileUtils.readAssetFile(context, LOCALE_CONFIG_ASSET));
            } catch (Exception e) {
                LogUtil.w(TAG, "load " + LOCALE_CONFIG_ASSET + " failed", e);
            }
            localeConfig = new LocaleConfig(json.optString("privacyPolicyUrl"), json.optString("termOfUseUrl"),
                    json.optString("customerServiceUrl"));
        }
        return localeConfig;
    }

    /**
     * Null until the server's init data arrived.
     */
    public InitData getInitData(Context context) {
        return initData;
    }

    public void setInitData(InitData initData) {
        this.initData = initData;
    }

    /**
     * Null while nobody is signed in.
     */
    public UserData getUserData(Context context) {
        return userData;
    }

    /**
     * Null signs the user out.
     */
    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public static class Config {
        private final boolean debug;

        Config(boolean debug) {
            this.debug = debug;
        }

        public boolean isDebug() {
            return debug;
        }
    }

    public static class LocaleConfig {
        private final String privacyPolicyUrl;
        private final String termOfUseUrl;
        private final String customerServiceUrl;

        LocaleConfig(String privacyPolicyUrl, String termOfUseUrl, String customerServiceUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            this.termOfUseUrl = termOfUseUrl;
            this.customerServiceUrl = customerServiceUrl;
        }

        public String getPrivacyPolicyUrl() {
            return privacyPolicyUrl;
        }

        public String getTermOfUseUrl() {
            return termOfUseUrl;
        }

        public String getCustomerServiceUrl() {
            return customerServiceUrl;
        }
    }
}
