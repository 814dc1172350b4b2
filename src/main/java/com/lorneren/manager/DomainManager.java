/*
 * Holds the current domain configuration plus a map from domain names to version numbers. On
 * construction the config comes from the copy last saved in preferences or, if none parses, from a
 * bundled asset chosen by debug mode and URL area. refreshConfig downloads a new config on a pool
 * thread from the bundled config's CDN URL and saves it. Only a forced refresh also clears the
 * version map and reloads the config. Debug and release use separate preference keys and asset
 * names.
 */
package com.lorneren.manager;

import com.lorneren.bean.DomainConfig;
import com.lorneren.core.SdkCore;
import com.lorneren.core.constant.UrlConstants;
import com.lorneren.net.FileDownloader;
import com.lorneren.util.FileUtils;
import com.lorneren.util.LogUtils;
import com.lorneren.util.PrefsStore;
import com.lorneren.util.ThreadPoolUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DomainManager {
    private static final String TAG = LogUtils.makeLogTag("DomainManager");
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile DomainManager instance;
    /**
     * Concurrent map because the refresh task clears it on a pool thread while callers read and
     * write it.
     */
    private final Map<String, Integer> domainCache = new ConcurrentHashMap<>();
    private DomainConfig config;
    /**
     * Set by the synchronized refreshConfig and reset by the background task, so only one download
     * runs at a time.
     */
    private volatile boolean refreshing;

    private DomainManager() {
        config = loadConfig();
    }

    public static DomainManager getInstance() {
        if (instance == null) {
            synchronized (DomainManager.class) {
                if (instance == null) {
                    instance = new DomainManager();
                }
            }
        }
        return instance;
    }

    public void putDomain(String domain, int ver) {
        domainCache.put(domain, ver);
    }

    private void clearCache() {
        domainCache.clear();
    }

    public int getDomain(String domain) {
        Integer verInt = domainCache.get(domain);
        // An unknown domain reads as version 0.
        return verInt == null ? 0 : verInt;
    }

    public DomainConfig getConfig() {
        return config;
    }

    private DomainConfig loadConfig() {
        // A saved config wins over the bundled one, so after a successful refresh the next start
        // uses the downloaded copy.
        DomainConfig config = loadRecordConfig();
        if (config != null) {
            LogUtils.w(TAG, "Config from record: " + config);
            return config;
        }
        config = loadLocalConfig();
        config.setFromLocal(true);
        LogUtils.w(TAG, "Config from local: " + config);
        return config;
    }

    /**
     * 从本地加载域名配置
     *
     * @return 本地域名配置
     */
    private DomainConfig loadLocalConfig() {
        int urlAreaId = SDKConfigs.getInstance().getUrlArea();
        // The asset name is this base name with the area id appended; with the default area 1 it
        // is the base name followed by 1.
        String filename = isDebug() ? UrlConstants.DOMAIN_CONFIG_FILE_DEV : UrlConstants.DOMAIN_CONFIG_FILE;
        DomainConfig config = DomainConfig.parse(FileUtils.readAsset(ThreadUtils.getContext(),
                filename + urlAreaId));
        LogUtils.d(TAG, "LocalConfig: " + config);
        return config;
    }

    /**
     * 加载上次在线更新过的域名配置
     *
     * @return 上次保存的域名配置
     */
    private DomainConfig loadRecordConfig() {
        DomainConfig config = DomainConfig.parse(PrefsStore.getString(
                isDebug() ? "DomainConfigDev" : "DomainConfig"));
        LogUtils.d(TAG, "RecordConfig: " + config);
        return config;
    }

    /**
     * 刷新域名配置
     */
    public synchronized void refreshConfig(boolean forceRefresh) {
        LogUtils.d(TAG, "refreshConfig: refreshCache: " + forceRefresh);
        // A call made while a download runs returns at once, even if it asked for a forced
        // refresh.
        if (refreshing) {
            return;
        }
        refreshing = true;
        ThreadPoolUtils.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The CDN address always comes from the bundled config, never from the saved
                    // one.
                    DomainConfig localConfig = loadLocalConfig();
                    File parentDir = new File(ThreadUtils.getContext().getCacheDir().getAbsolutePath()
                            + File.separator + "supersdk");
                    LogUtils.d(TAG, "CDN url: " + localConfig.getCdnUrl()
                            + ", parentDir: " + parentDir.getAbsolutePath());
                    long start = System.currentTimeMillis();
                    File file = FileDownloader.download(
                            localConfig.getCdnUrl(), parentDir.getAbsolutePath());
                    long takeTime = System.currentTimeMillis() - start;
                    LogUtils.d(TAG, "download from CDN cost: " + takeTime + "ms, file: " + file);

                    if (file == null) {
                        // 下载失败
                        LogUtils.w(TAG, "download from CDN fail");
                    } else {
                        StringBuilder content = FileUtils.readFile(
                                file.getAbsolutePath(), "UTF-8");
                        LogUtils.d(TAG, "download from CDN success: " + content);
                        DomainConfig config = DomainConfig.parse(content.toString());
                        if (config != null) {
                            // The new config is saved whether or not the refresh is forced.
                            // Without force, the in-memory config stays unchanged until the next
                            // process start.
                            saveConfig(config);
                            if (forceRefresh) {
                                // 强制刷新，刷新配置并清空缓存
                                clearCache();
                                // loadConfig now finds the copy just saved first, so this picks up
                                // the download.
                                DomainManager.this.config = loadConfig();
                            }
                        }
                    }
                } finally {
                    // Reset in finally so that a failed download or parse does not block later
                    // refreshes.
                    refreshing = false;
                }
            }
        });
    }

    private void saveConfig(DomainConfig config) {
        if (config == null) {
            return;
        }

        PrefsStore.putString(isDebug() ? "DomainConfigDev" : "DomainConfig",
                config.toJsonString());
    }

    /**
     * 清除加载过的域名配置
     */
    public void clearRecordConfig() {
        // Removes only the saved copy; the config already in memory is kept.
        PrefsStore.remove(isDebug() ? "DomainConfigDev" : "DomainConfig");
    }

    private boolean isDebug() {
        return SdkCore.getInstance().getSdkParams(ThreadUtils.getContext())
                .isDebug();
    }
}
