/*
 * Keeps the whitelist in static memory as generated regular expressions mapped to their Site
 * entries. saveWhiteSites clears both collections and rebuilds them from each parsed site's URL.
 * getWhiteSite expects one of the exact strings from the copy that getSitePattern returns. The
 * remaining methods do nothing.
 */
package com.xh.browser.data.source.remote;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.xh.browser.data.entity.Site;
import com.xh.browser.data.source.iface.SiteDataSource;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zaze.utils.JsonUtil;
import com.zaze.utils.ZStringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SiteLocalDataSource implements SiteDataSource {
    private static final Set<String> SITE_PATTERNS = new HashSet<>();
    /**
     * Group 1 captures the host after any scheme and may contain a wildcard star; group 2 is an
     * optional port.
     */
    private static Pattern pattern = Pattern.compile("\\w*://([\\w\\d\\-_.*]*)(:\\d+)?[/]?");
    private static final HashMap<String, Site> SITE_MAP = new HashMap<>();

    public SiteLocalDataSource() {
    }

    @Override
    public void requestWhiteSites(@NonNull XHRequestCallBack.HttpCallBack<String> callback) {

    }

    @Override
    public void saveWhiteSites(String response) {
        List<Site> sites = JsonUtil.parseJsonToList(response, new TypeToken<List<Site>>() {
        }.getType());
        SITE_PATTERNS.clear();
        SITE_MAP.clear();
        String host;
        if (sites != null && !sites.isEmpty()) {
            for (Site site : sites) {
                Matcher matcher = pattern.matcher(ZStringUtil.parseString(site.getUrl()));
                if (matcher.find() && matcher.groupCount() >= 2) {
                    host = matcher.group(1);
                    // Dots become literal and a star matches any run of word characters, hyphens
                    // or dots. For example, *.example.com yields
                    // \w*://[\w\-.]*\.example\.com(:[\d]+)?(/.*)?, which accepts any scheme, port
                    // and path. When several sites share a host, only the last Site stays in the
                    // map.
                    host = ZStringUtil.format("\\w*://%s(:[\\d]+)?(/.*)?", host.replace(".", "\\.").replace("*", "[\\w\\-.]*"));
                    SITE_PATTERNS.add(host);
                    SITE_MAP.put(host, site);
                }
            }
        }
    }

    @Override
    public Site getWhiteSite(String sitePattern) {
        return SITE_MAP.get(sitePattern);
    }

    @Override
    public Set<String> getSitePattern() {
        return new HashSet<>(SITE_PATTERNS);
    }

    @Override
    public void refreshCached() {

    }
}
