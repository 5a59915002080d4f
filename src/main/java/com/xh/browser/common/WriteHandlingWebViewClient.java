/*
 * Intercepts GET requests whose host fully matches one of the configured patterns and loads them
 * with OkHttp. Each request carries the WebView's user agent, the request's headers and
 * CookieManager's cookies, and any Set-Cookie headers in the reply are stored back into
 * CookieManager. Each loaded response is kept by URL and served again from memory until refresh()
 * clears the map. Other requests, and any whose load throws an IOException, go to WebViewClient's
 * default handling. shouldInterceptRequest is called off the main thread, so the map is guarded by
 * this object's lock.
 */
package com.xh.browser.common;

import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the GET requests of the intercepted hosts itself, with the WebView's cookies, and keeps
 * their responses for the current page; other requests load as usual.
 */
public class WriteHandlingWebViewClient extends WebViewClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    /**
     * Read once from the WebView at construction; later changes to its settings are not picked up.
     */
    private final String userAgent;
    private final List<Pattern> interceptHosts = new ArrayList<>();
    /**
     * Full URL to loaded response, guarded by this object's lock.
     */
    private final Map<String, Kept> kept = new HashMap<>();

    public WriteHandlingWebViewClient(WebView webView) {
        userAgent = webView.getSettings().getUserAgentString();
    }

    /**
     * @param hostList regular expressions that a whole host must match
     */
    public void setInterceptHostList(List<String> hostList) {
        interceptHosts.clear();
        for (String host : hostList) {
            // An invalid expression throws PatternSyntaxException, leaving only the patterns
            // before it in the list.
            interceptHosts.add(Pattern.compile(host));
        }
    }

    /**
     * Drops what was kept for the current page, so that it loads anew.
     */
    public synchronized void refresh() {
        kept.clear();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        if (!"GET".equals(request.getMethod()) || !isIntercepted(uri.getHost())) {
            return super.shouldInterceptRequest(view, request);
        }
        String url = uri.toString();
        Kept response;
        // The lock covers only the map, not the load, so two requests for the same URL at once can
        // both load it, and the later put wins.
        synchronized (this) {
            response = kept.get(url);
        }
        if (response == null) {
            try {
                response = load(url, request.getRequestHeaders());
            } catch (IOException e) {
                // Nothing is kept on failure, so the next request for that URL tries again.
                return super.shouldInterceptRequest(view, request);
            }
            synchronized (this) {
                kept.put(url, response);
            }
        }
        // A fresh stream over the kept bytes each time, so one response can be served many times.
        return response.toWebResponse();
    }

    private boolean isIntercepted(String host) {
        // URLs without a host, such as data: URLs, are never intercepted.
        if (host == null) {
            return false;
        }
        for (Pattern pattern : interceptHosts) {
            if (pattern.matcher(host).matches()) {
                return true;
            }
        }
        return false;
    }

    private Kept load(String url, Map<String, String> headers) throws IOException {
        CookieManager cookieManager = CookieManager.getInstance();
        Request.Builder builder = new Request.Builder().url(url).header("User-Agent", userAgent);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() replaces a header that is already set, so a User-Agent in the request's own
            // headers takes the place of the WebView's.
            builder.header(header.getKey(), header.getValue());
        }
        String cookie = cookieManager.getCookie(url);
        if (cookie != null) {
            builder.header("Cookie", cookie);
        }
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            for (String setCookie : response.headers("Set-Cookie")) {
                // Stores the reply's cookies where the WebView reads them, so later requests from
                // the page send them.
                cookieManager.setCookie(url, setCookie);
            }
            MediaType type = response.body().contentType();
            Kept result = new Kept();
            // Without a content type the body is served as text/html; without a charset it is
            // decoded as UTF-8.
            result.mimeType = type == null ? "text/html" : type.type() + "/" + type.subtype();
            result.encoding = type == null || type.charset() == null ? "UTF-8" : type.charset().name();
            result.code = response.code();
            // WebResourceResponse rejects an empty reason phrase, and HTTP/2 replies carry none,
            // so "OK" is used in its place.
            result.reason = response.message().isEmpty() ? "OK" : response.message();
            // Reads the whole body into memory before try-with-resources closes the response.
            result.body = response.body().bytes();
            return result;
        }
    }

    private static class Kept {
        String mimeType;
        String encoding;
        int code;
        String reason;
        byte[] body;

        WebResourceResponse toWebResponse() {
            // No response headers are passed on to the WebView.
            return new WebResourceResponse(mimeType, encoding, code, reason, null, new ByteArrayInputStream(body));
        }
    }
}
