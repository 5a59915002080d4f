/*
 * Holds one mutable base URL, which is null until set. The field is volatile, so a value set on
 * one thread is seen by others.
 */
package com.zalnerex.service;

/**
 * Where a service's server is; the host app sets the base URL at start.
 */
public class ServiceConfig {
    private volatile String baseUrl;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
