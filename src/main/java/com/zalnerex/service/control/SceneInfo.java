/*
 * Plain holder of one scene period and its message, filled through the setters.
 */
package com.zalnerex.service.control;

/**
 * 情景管控: a period in which the school's message replaces the app.
 */
public class SceneInfo {
    /**
     * startAt and endAt are epoch millis, both inclusive, as SceneInfoControler compares them with
     * the time checked.
     */
    private long startAt;
    private long endAt;
    private String message;

    public long getStartAt() {
        return startAt;
    }

    public void setStartAt(long startAt) {
        this.startAt = startAt;
    }

    public long getEndAt() {
        return endAt;
    }

    public void setEndAt(long endAt) {
        this.endAt = endAt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
