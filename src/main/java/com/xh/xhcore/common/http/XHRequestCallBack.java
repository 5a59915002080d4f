/*
 * Groups the callback interface through which XHRequestProxy requests report a result or an error
 * code.
 */
package com.xh.xhcore.common.http;

public class XHRequestCallBack {

    /**
     * Result of a request, delivered on the main thread.
     */
    public interface HttpCallBack<T> {
        void success(T result);

        void failed(int code, String msg);
    }
}
