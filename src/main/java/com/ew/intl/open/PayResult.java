/*
 * A finished purchase: the game's values of the PayConfig, plus the store's own order id of the
 * purchase (googleOrder).
 */
package com.ew.intl.open;

/**
 * Only the default constructor exists, so every field starts null and stays so until its setter
 * runs; a reader must allow for any getter returning null.
 */
public class PayResult {
    /**
     * Text as the validation result gives it; no number is parsed here.
     */
    private String price;
    private String currency;
    /**
     * The game's own order id, named cpOrder here rather than order as in PayConfig.
     */
    private String cpOrder;
    private String productId;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String mark;
    /**
     * The store's order id under this one name whatever the store; in the ONE store check only
     * price, currency, productId and googleOrder are set from the ValidateResult, so the other
     * fields stay null there.
     */
    private String googleOrder;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCpOrder() {
        return cpOrder;
    }

    public void setCpOrder(String cpOrder) {
        this.cpOrder = cpOrder;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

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

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getGoogleOrder() {
        return googleOrder;
    }

    public void setGoogleOrder(String googleOrder) {
        this.googleOrder = googleOrder;
    }

    /**
     * Prints all ten fields in declaration order, each null as 'null' in quotes.
     */
    @Override
    public String toString() {
        return "PayResult{price='" + price + "', currency='" + currency + "', cpOrder='" + cpOrder
                + "', productId='" + productId + "', serverId='" + serverId + "', serverName='" + serverName
                + "', roleId='" + roleId + "', roleName='" + roleName + "', mark='" + mark
                + "', googleOrder='" + googleOrder + "'}";
    }
}
