/*
 * Pairs the user's school id with an environment string, as read by CPVDUserData. No setter
 * exists, so both values stay as constructed.
 */
package com.zalnerex.provider.core.dto;

/**
 * The user logged in on the platform.
 */
public class CPVDUser {
    private long schoolId;
    private String environment;

    public CPVDUser(long schoolId, String environment) {
        this.schoolId = schoolId;
        this.environment = environment;
    }

    public long getSchoolId() {
        return schoolId;
    }

    public String getEnvironment() {
        return environment;
    }
}
