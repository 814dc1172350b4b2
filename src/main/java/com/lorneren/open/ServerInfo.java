package com.lorneren.open;

/**
 * 区服信息。Only named as the result type of IChannel.doGetServerInfo, which fails by default.
 */
public class ServerInfo {
}
