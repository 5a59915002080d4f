/*
 * One shared instance owns two ServiceConfig objects: one for the control service and one for the
 * cloud-drive service. Both are final and created once, so each getter returns the same object on
 * every call.
 */
package com.zalnerex.service;

/**
 * The servers of the library's services. Services keep the config object they are given, so a
 * base URL set later still reaches them.
 */
public class ServerConfig {
    private static final ServerConfig CONFIG = new ServerConfig();
    private final ServiceConfig controlServiceConfig = new ServiceConfig();
    private final ServiceConfig boxFileServiceConfig = new ServiceConfig();

    public static ServerConfig getConfig() {
        return CONFIG;
    }

    /**
     * 管控服务
     */
    public ServiceConfig controlServiceConfig() {
        // ControlService is one holder of this object and reads its base URL on every request.
        return controlServiceConfig;
    }

    /**
     * 云盘服务
     */
    public ServiceConfig boxFileServiceConfig() {
        return boxFileServiceConfig;
    }
}
