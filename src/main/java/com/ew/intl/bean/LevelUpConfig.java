/*
 * Maps the levels the game reports to the level numbers sent to the trackers. The map comes from
 * the bundled asset ew/level_up_config.json, shaped {"levels":{"<reported level>":<tracked number>}}.
 * Levels that are not in the map are not tracked.
 */
package com.ew.intl.bean;

import com.ew.intl.helper.ActivityHelper;
import com.ew.intl.util.FileUtils;
import com.ew.intl.util.LogUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LevelUpConfig {
    private static final String TAG = LogUtil.makeLogTag("LevelUpConfig");
    private static final String ASSET = "ew/level_up_config.json";

    private final Map<String, Integer> levels = new HashMap<>();

    /**
     * Never returns null: a missing or broken asset gives an empty config, which tracks no level.
     */
    public static LevelUpConfig load() {
        LevelUpConfig config = new LevelUpConfig();
        try {
            JSONObject json = new JSONObject(FileUtils.readAssetFile(ActivityHelper.getContext(), ASSET))
                    .getJSONObject("levels");
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.levels.put(key, json.getInt(key));
            }
        } catch (Exception e) {
            LogUtil.w(TAG, "load " + ASSET + " failed", e);
        }
        return config;
    }

    /**
     * The tracked number of a reported level, or null when the level is not configured.
     */
    public Integer getLevel(String level) {
        return level == null ? null : levels.get(level.trim());
    }

    @Override
    public String toString() {
        return "{\"levels\":" + new JSONObject(levels) + "}";
    }
}
