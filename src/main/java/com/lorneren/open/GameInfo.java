/*
 * Mutable role snapshot the game fills through setters. It reaches the channel inside CollectInfo
 * or PayConfig, or directly for user-center and customer-service calls, and SuperSDK passes it on
 * without reading any field. Every value is a string, ids and levels included, so no number format
 * is enforced here.
 */
package com.lorneren.open;

/**
 * 游戏角色信息（区服、角色、等级、版本）。Every field stays null until set.
 */
public class GameInfo {

    /**
     * Server and role ids are free text. Nothing here checks that one is set before a payment or
     * event uses it.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * A level is kept as text, and any parsing is left to the reader.
     */
    private String roleLevel;
    /**
     * Set on its own from roleLevel. The two levels are not checked against each other.
     */
    private String vipLevel;
    private String gameVersion;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    /**
     * Prints every field for logs, with unset ones shown as the text null.
     */
    @Override
    public String toString() {
        return "GameInfo{" +
                "serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", vipLevel='" + vipLevel + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                '}';
    }
}
