/*
 * A lazily created singleton that holds the active domain config and a map of per-domain status
 * codes. At creation it prefers the config last saved through SpUtils and falls back to a bundled
 * asset chosen by config id and debug flag. refreshConfig runs on a pool thread. It downloads a
 * config from the CDN URL named in the bundled asset and saves it as the new record. When asked,
 * it also clears the statuses and reloads the active config. Debug and release builds use separate
 * storage keys and asset prefixes.
 */
package com.ew.intl.manager;

import com.ew.intl.bean.DomainConfig;
import com.ew.intl.config.AppConfig;
import com.ew.intl.config.storage.StoragePaths;
import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.FileUtils;
import com.ew.intl.util.LogUtil;
import com.ew.intl.util.SpUtils;
import com.ew.intl.util.ThreadPool;
import com.ew.intl.util.net.DownloadUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名管理
 */
public class DomainManager {
    private static final String TAG = LogUtil.makeLogTag("DomainManager");

    /**
     * volatile so that double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DomainManager instance;

    /**
     * A concurrent map, since callers write statuses while a refresh task may clear them.
     */
    private final Map<String, Integer> domainStatusMap; // 检查状态
    /**
     * Set before the refresh task starts and cleared when it ends. A call made while it is set
     * returns at once.
     */
    private volatile boolean refreshing;

    private DomainConfig config;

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

    private DomainManager() {
        domainStatusMap = new ConcurrentHashMap<>();
        // 加载域名配置
        config = loadConfig();
    }

    /**
     * 存储域名状态
     *
     * @param domain 域名
     * @param status 状态
     */
    public void putDomainStatus(String domain, int status) {
        domainStatusMap.put(domain, status);
    }

    /**
     * 清除域名状态
     */
    private void clearDomainStatus() {
        domainStatusMap.clear();
    }

    /**
     * 域名状态，未记录时为0
     */
    public int getDomainStatus(String domain) {
        // An unrecorded domain returns 0, so 0 also means "no status yet".
        Integer status = domainStatusMap.get(domain);
        return status == null ? 0 : status;
    }

    /**
     * 获取缓存的域名配置
     */
    public DomainConfig getConfig() {
        return config;
    }

    /**
     * A saved record wins over the bundled asset. The asset result must parse, because
     * setFromLocal is called on it without a null check.
     */
    private DomainConfig loadConfig() {
        // 从本地读取上次CDN配置
        DomainConfig config = loadRecordConfig();
        if (config != null) {
            LogUtil.w(TAG, "Config from record: " + config);
            return config;
        }

        // 从本地读取初始配置
        config = loadLocalConfig();
        config.setFromLocal(true);
        LogUtil.w(TAG, "Config from local: " + config);
        return config;
    }

    private DomainConfig loadLocalConfig() {
        // Asset path is the prefix followed by the id; for example, id 12 in release uses the
        // release prefix followed by "12".
        int id = SdkConfig.getInstance().getConfigId();
        String path = (isDebug() ? StoragePaths.DOMAIN_CONFIG_DEBUG_PREFIX : StoragePaths.DOMAIN_CONFIG_PREFIX) + id;
        String content = FileUtils.readAssetFile(ActivityHelper.getContext(), path);
        DomainConfig config = DomainConfig.fromJson(content);
        LogUtil.d(TAG, "LocalConfig: " + config);
        return config;
    }

    private DomainConfig loadRecordConfig() {
        String content = SpUtils.getString(isDebug() ? "DomainConfigDev" : "DomainConfig");
        DomainConfig config = DomainConfig.fromJson(content);
        LogUtil.d(TAG, "RecordConfig: " + config);
        return config;
    }

    /**
     * 重新下载CDN配置并保存，cacheConfig为true时立即应用新配置
     *
     * @param cacheConfig 是否立即应用新配置
     */
    public synchronized void refreshConfig(final boolean cacheConfig) {
        LogUtil.d(TAG, "refreshConfig: refreshCache: " + cacheConfig);
        if (refreshing) {
            return;
        }
        refreshing = true;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 从本地加载初始配置
                    DomainConfig localConfig = loadLocalConfig();
                    // CDN下载
                    File dir = new File(ActivityHelper.getContext().getCacheDir().getAbsolutePath()
                            + File.separator + "iyagames");
                    LogUtil.d(TAG, "CDN url: " + localConfig.getCdnUrl() + ", parentDir: " + dir.getAbsolutePath());
                    long millis = System.currentTimeMillis();
                    // A null file means the download failed; the saved record and active config are
                    // then left unchanged.
                    File file = DownloadUtils.download(localConfig.getCdnUrl(), dir.getAbsolutePath());
                    millis = System.currentTimeMillis() - millis;
                    LogUtil.d(TAG, "download from CDN cost: " + millis + "ms, file: " + file);
                    if (file == null) {
                        LogUtil.w(TAG, "download from CDN fail");
                    } else {
                        StringBuilder json = FileUtils.readFile(file.getAbsolutePath(), "UTF-8");
                        LogUtil.d(TAG, "download from CDN success: " + json);
                        DomainConfig config = DomainConfig.fromJson(json.toString());
                        // Content that fails to parse leaves the previous record in place.
                        if (config != null) {
                            saveRecordConfig(config);
                            // When false, the new record is only saved. It becomes active the next
                            // time loadConfig runs, which otherwise happens only in the constructor.
                            if (cacheConfig) {
                                // Statuses are cleared so that results recorded against the old config
                                // do not carry over.
                                clearDomainStatus();
                                DomainManager.this.config = loadConfig();
                            }
                        }
                    }
                } finally {
                    // Reached after a failed, a successful or a thrown refresh, so a later call
                    // can refresh again.
                    refreshing = false;
                }
            }
        });
    }

    private void saveRecordConfig(DomainConfig config) {
        if (config == null) {
            return;
        }
        String json = config.toJsonString();
        SpUtils.putString(isDebug() ? "DomainConfigDev" : "DomainConfig", json);
    }

    /**
     * 清除本地缓存的配置
     */
    public void clearRecordConfig() {
        // Removes only the stored record; the in-memory config stays active until loadConfig runs
        // again.
        SpUtils.remove(isDebug() ? "DomainConfigDev" : "DomainConfig");
    }

    private boolean isDebug() {
        return AppConfig.getInstance().getConfig(ActivityHelper.getContext()).isDebug();
    }
}
