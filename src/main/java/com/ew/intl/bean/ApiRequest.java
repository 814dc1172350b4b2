/*
 * Carries the parts of one API call as plain strings: target url, method, an order value, a
 * signing key, a parameter string, a type id and a callback value. Nothing here checks or combines
 * them, so the caller decides which must be set before the request is used.
 */
package com.ew.intl.bean;

public class ApiRequest {

    private String url;
    private String method;
    private String order;
    private String signKey;
    private String param;
    private String typeId;
    private String callback;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getCallback() {
        return callback;
    }

    public void setCallback(String callback) {
        this.callback = callback;
    }

    /**
     * Every field is printed inside quotes, so an unset field appears as the quoted text null
     * rather than as a JSON null.
     */
    @Override
    public String toString() {
        return "{" +
                "\"url\":\"" + url + "\"" +
                ",\"method\":\"" + method + "\"" +
                ",\"order\":\"" + order + "\"" +
                ",\"signKey\":\"" + signKey + "\"" +
                ",\"param\":\"" + param + "\"" +
                ",\"typeId\":\"" + typeId + "\"" +
                ",\"callback\":\"" + callback + "\"" +
                '}';
    }

}
