/*
 * Groups ServiceManager's callbacks. ServerClusterCheck reports whether a service's server
 * answered.
 */
package com.zalnerex.service;

public interface ServiceCallback {

    /**
     * Whether a service's server answers; called on the main thread.
     */
    interface ServerClusterCheck {
        void onCheckResult(boolean enable);
    }
}
