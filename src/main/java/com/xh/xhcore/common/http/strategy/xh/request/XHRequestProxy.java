/*
 * Holds the url, the HTTP method name and the string callback that a subclass's request() reads.
 * The setters return the base type, so XHRequestOkHttpProxy's setQueryParams needs a cast once a
 * base setter has been chained, as ControlService does.
 */
package com.xh.xhcore.common.http.strategy.xh.request;

import com.xh.xhcore.common.http.XHRequestCallBack;

/**
 * A request built by chained setters and sent by request().
 */
public abstract class XHRequestProxy {
    protected String url;
    protected String method = "GET";
    protected XHRequestCallBack.HttpCallBack<String> callback;

    public static XHRequestOkHttpProxy createOkHttp() {
        return new XHRequestOkHttpProxy();
    }

    public XHRequestProxy setUrl(String url) {
        this.url = url;
        return this;
    }

    public XHRequestProxy setMethod(String method) {
        this.method = method;
        return this;
    }

    public XHRequestProxy setCallback(XHRequestCallBack.HttpCallBack<String> callback) {
        this.callback = callback;
        return this;
    }

    public abstract void request();
}
