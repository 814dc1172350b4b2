/*
 * Asset paths of the per-region domain config files, with a dev variant next to the normal one.
 */
package com.lorneren.core.constant;

public class UrlConstants {

    /**
     * 域名配置 asset 文件名前缀（后接地区ID，如 supersdk/domain_config_1）
     */
    public static final String DOMAIN_CONFIG_FILE = "supersdk/domain_config_";
    /**
     * Built the same way as the prefix above. For example, region 1 gives
     * supersdk/domain_config_dev_1.
     */
    public static final String DOMAIN_CONFIG_FILE_DEV = "supersdk/domain_config_dev_";
}
