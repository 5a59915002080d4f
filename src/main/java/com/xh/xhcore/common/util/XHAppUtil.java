/*
 * Reads the package name from the context that XhBaseApplication stored, so that application must
 * have been created first.
 */
package com.xh.xhcore.common.util;

import com.xh.xhcore.common.base.XhBaseApplication;

public class XHAppUtil {

    /**
     * Package name of the running application.
     */
    public static String getPackageName() {
        return XhBaseApplication.mContext.getPackageName();
    }
}
