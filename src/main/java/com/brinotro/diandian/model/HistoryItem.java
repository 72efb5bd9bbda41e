/*
 * Immutable holder for one notification history entry. The constructor stores title, content and
 * time as given, and the getters return them unchanged, with no parsing or checking of the time
 * text.
 */
package com.brinotro.diandian.model;

import java.io.Serializable;

/**
 * One entry of the notification history; time is formatted "yyyy-MM-dd HH:mm:ss".
 */
public final class HistoryItem implements Serializable {

    private String title;
    private String content;
    private String time;

    public HistoryItem(String title, String content, String time) {
        this.title = title;
        this.content = content;
        this.time = time;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getContent() {
        return this.content;
    }

    public final String getTime() {
        return this.time;
    }
}
