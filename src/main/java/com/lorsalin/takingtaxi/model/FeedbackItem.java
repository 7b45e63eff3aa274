/*
 * Holds the text of one feedback question and a mutable status; FeedbackSecondAdapter shows a
 * checked icon when that status is 1.
 */
package com.lorsalin.takingtaxi.model;

/**
 * One question of the feedback list; status 1 marks it chosen.
 */
public class FeedbackItem {
    private String content;
    private int status;

    public FeedbackItem(String content, int status) {
        this.content = content;
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
