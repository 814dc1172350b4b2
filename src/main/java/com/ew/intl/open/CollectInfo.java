/*
 * Data the game sends with an analytics event; extra is the event's free text (e.g. the event name).
 */
package com.ew.intl.open;

public class CollectInfo {
    private String extra;

    public CollectInfo() {
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "CollectInfo{extra='" + extra + "'}";
    }
}
