/*
 * Holds one single-thread executor for the whole process, so the tasks given to it run one at a
 * time in submission order.
 */
package com.xh.xhcore.common.statistic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {
    private static final ExecutorService DISK_IO = Executors.newSingleThreadExecutor();

    /**
     * The one background executor for disk work.
     */
    public static ExecutorService getDISK_IO() {
        return DISK_IO;
    }
}
