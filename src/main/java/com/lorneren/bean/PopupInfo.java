/*
 * Holds one popup message: an id, a title and content, fixed at construction. It is Serializable
 * with a fixed serialVersionUID.
 */
package com.lorneren.bean;

import java.io.Serializable;

/**
 * 单个弹框消息
 */
public class PopupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long popId;
    private final String title;
    private final String content;

    public PopupInfo(Long popId, String title, String content) {
        this.popId = popId;
        this.title = title;
        this.content = content;
    }

    public Long getPopId() {
        return popId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        // The content is left out of the log text.
        return "PopupInfo{popId=" + popId + ", title='" + title + "'}";
    }
}
