package com.lorneren.open;

/**
 * 账号绑定参数。Only passed to IChannel.doBind and logged; this build binds nothing, so no field is read.
 */
public class BindConfig {
}
