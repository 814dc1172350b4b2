package com.lorneren.open;

/**
 * 分享参数。Only passed to IChannel.doShare and logged; this build offers no share, so no field is read.
 */
public class ShareConfig {
}
