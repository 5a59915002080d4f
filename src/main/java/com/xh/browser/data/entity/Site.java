/*
 * Holds one whitelisted site's name, address, time window and two flags, read through getters
 * only. No setter or constructor fills the fields here, so a new instance holds null strings and
 * false flags until filled by other means.
 */
package com.xh.browser.data.entity;

/**
 * A whitelisted site; times are "yyyy-MM-dd HH:mm".
 */
public class Site {
    private String siteName;
    private String url;
    private String startTime;
    private String endTime;
    /**
     * Long-term: no time window.
     */
    private boolean isLong;
    private boolean isShow;

    public String getSiteName() {
        return siteName;
    }

    public String getUrl() {
        return url;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public boolean isLong() {
        return isLong;
    }

    public boolean isShow() {
        return isShow;
    }
}
