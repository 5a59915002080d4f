/*
 * Combines a remote fetch with a local cache for the site whitelist. requestWhiteSites asks the
 * remote source and keeps only sites that are long-term or whose time window contains the current
 * moment. It stores the filtered JSON locally and hands that same JSON, not the raw response, to
 * the caller. getWhiteSite and getSitePattern read from the local source, but return null while
 * the shared static flag marks the cache as dirty. The cache stays dirty until a remote fetch
 * succeeds, and becomes dirty again after refreshCached.
 */
package com.xh.browser.data.source;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.xh.browser.data.entity.Site;
import com.xh.browser.data.source.iface.SiteDataSource;
import com.xh.browser.data.source.remote.SiteLocalDataSource;
import com.xh.browser.data.source.remote.SiteRemoteDataSource;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zaze.utils.JsonUtil;
import com.zaze.utils.date.ZDateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class SiteRepository implements SiteDataSource {

    /**
     * 数据源标记，标记是否允许使用本地缓存
     */
    private static boolean mCacheIsDirty = true;

    private SiteDataSource remoteDataSource;
    private SiteDataSource localDataSource;

    public SiteRepository() {
        this.remoteDataSource = new SiteRemoteDataSource();
        this.localDataSource = new SiteLocalDataSource();
    }

    @Override
    public void requestWhiteSites(@NonNull final XHRequestCallBack.HttpCallBack<String> callback) {
        remoteDataSource.requestWhiteSites(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void failed(int code, String message) {
                callback.failed(code, message);
            }

            @Override
            public void success(String response) {
                // Cleared before the response is parsed and saved, so lookups are enabled even
                // when the response yields no sites and the saved list is empty.
                mCacheIsDirty = false;
                List<Site> filterSites = new ArrayList<>();
                List<Site> sites = JsonUtil.parseJsonToList(response, new TypeToken<List<Site>>() {
                }.getType());
                if (sites != null) {
                    for (Site site : sites) {
                        String startTime = site.getStartTime();
                        String endTime = site.getEndTime();
                        if (site.isLong()) {
                            filterSites.add(site);
                        } else {
                            Date startDate = ZDateUtil.stringToDate(startTime, "yyyy-MM-dd HH:mm");
                            Date endDate = ZDateUtil.stringToDate(endTime, "yyyy-MM-dd HH:mm");
                            // A start time that fails to parse counts as 0 and passes the start
                            // check. An end time that fails to parse also counts as 0 and drops
                            // the site, since the current time is never below 0.
                            long startL = startDate != null ? startDate.getTime() : 0L;
                            long endL = endDate != null ? endDate.getTime() : 0L;
                            // Both bounds are exclusive, so a site whose start or end equals the
                            // current millisecond is left out.
                            if (startL < System.currentTimeMillis() && System.currentTimeMillis() < endL) {
                                filterSites.add(site);
                            }
                        }
                    }
                }
                String json = JsonUtil.objToJson(filterSites);
                saveWhiteSites(json);
                callback.success(json);
            }
        });
    }

    @Override
    public void saveWhiteSites(String json) {
        localDataSource.saveWhiteSites(json);
    }

    @Override
    public Site getWhiteSite(String sitePattern) {
        if (mCacheIsDirty) {
            return null;
        }
        return localDataSource.getWhiteSite(sitePattern);
    }

    @Override
    public Set<String> getSitePattern() {
        if (mCacheIsDirty) {
            return null;
        }
        return localDataSource.getSitePattern();
    }

    @Override
    public void refreshCached() {
        mCacheIsDirty = true;
    }
}
