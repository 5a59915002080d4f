/*
 * Keeps file services in a concurrent map keyed by type and checks their servers on one background
 * thread. asyncCheckServiceCluster looks the service up by the request's type, runs its
 * checkServer on the single worker, and posts the answer to the main looper. Checks therefore run
 * one at a time in request order, and a slow server delays every check queued after it.
 */
package com.zalnerex.service;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.zalnerex.service.file.AbsFileService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registry of the services by type.
 */
public class ServiceManager {
    private static final ServiceManager INSTANCE = new ServiceManager();
    /**
     * A concurrent map, because registration and the worker's lookups can happen on different
     * threads.
     */
    private final Map<String, AbsFileService> services = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces any service registered under the same type.
     */
    public void addCustomService(AbsFileService service) {
        services.put(service.getServiceType(), service);
    }

    /**
     * Asks the registered service of the request's type, off the main thread, whether its server
     * answers, and reports on the main thread; false when none is registered.
     */
    public void asyncCheckServiceCluster(ServiceRequest request, @Nullable ServiceCallback.ServerClusterCheck callback) {
        executor.execute(() -> {
            // The lookup happens when the task runs, not when it is queued, so a service
            // registered in between is used.
            AbsFileService service = services.get(request.getServiceType());
            boolean enable = service != null && service.checkServer();
            if (callback != null) {
                // enable is captured before the post, so the callback sees the value computed on
                // the worker.
                mainHandler.post(() -> callback.onCheckResult(enable));
            }
        });
    }
}
