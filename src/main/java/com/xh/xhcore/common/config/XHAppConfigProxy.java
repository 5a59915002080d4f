/*
 * One shared instance carries the bury configuration that the core's analytics code reads. Setting
 * it again replaces the earlier value.
 */
package com.xh.xhcore.common.config;

import com.xh.xhcore.common.statistic.strategy.IBuryConfig;

/**
 * App-wide settings of the core module, set by the app before first use.
 */
public class XHAppConfigProxy {
    private static final XHAppConfigProxy INSTANCE = new XHAppConfigProxy();
    /**
     * Null means XH's own bury strategy alone.
     */
    private IBuryConfig buryConfig;

    public static XHAppConfigProxy getInstance() {
        return INSTANCE;
    }

    public IBuryConfig getBuryConfig() {
        return buryConfig;
    }

    /**
     * Passing null returns to the default described on the field.
     */
    public void setBuryConfig(IBuryConfig buryConfig) {
        this.buryConfig = buryConfig;
    }
}
