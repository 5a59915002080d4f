/*
 * Builds one HttpFileService from the config at construction and returns that same instance on
 * every actualService call.
 */
package com.zalnerex.service.file.dispatch;

import com.zalnerex.service.ServiceConfig;
import com.zalnerex.service.file.AbsFileService;
import com.zalnerex.service.file.HttpFileService;

/**
 * Hands out the file service that calls go to.
 */
public class FileServiceDispatcher {
    private final AbsFileService service;

    public FileServiceDispatcher(ServiceConfig config) {
        service = new HttpFileService(config);
    }

    public AbsFileService actualService() {
        return service;
    }
}
