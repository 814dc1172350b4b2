/*
 * One purchase as the game asks for it: product, the game's price and currency, the game's own
 * order id and the role that buys. All values are plain text.
 */
package com.ew.intl.open;

public class PayConfig {
    private String productId;
    private String productName;
    /**
     * Kept exactly as the game passes it, e.g. "0.99"; nothing here parses it or compares it with
     * the store's price.
     */
    private String price;
    /**
     * Also free text, with no check that it is a currency code or that it fits the price.
     */
    private String currency;
    private String order;
    /**
     * Server and role each come as an id and a name set on their own; setting one never fills the
     * other.
     */
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String mark;

    /**
     * Every field starts null; no setter checks or trims its value, so empty or null text is kept
     * as given.
     */
    public PayConfig() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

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

    /**
     * The game's (CP) order id.
     */
    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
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

    /**
     * Free text the game gets back unchanged in the PayResult.
     */
    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    /**
     * Lists all ten fields in declaration order; a null field prints as the quoted text 'null',
     * e.g. productId='null', so an unset value and the literal text null look alike.
     */
    @Override
    public String toString() {
        return "PayConfig{productId='" + productId + "', productName='" + productName + "', price='" + price
                + "', currency='" + currency + "', order='" + order + "', serverId='" + serverId
                + "', serverName='" + serverName + "', roleId='" + roleId + "', roleName='" + roleName
                + "', mark='" + mark + "'}";
    }
}
