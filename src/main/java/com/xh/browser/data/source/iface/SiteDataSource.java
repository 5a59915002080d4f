package com.xh.browser.data.source.iface;

import androidx.annotation.NonNull;

import com.xh.browser.data.entity.Site;
import com.xh.xhcore.common.http.XHRequestCallBack;

import java.util.Set;

/**
 * @desc: {@link com.xh.browser.data.entity.Site}数据操作接口
 */
public interface SiteDataSource {

    /**
     * 请求访问的白名单地址
     */
    void requestWhiteSites(@NonNull XHRequestCallBack.HttpCallBack<String> callback);

    /**
     * 保存白名单
     */
    void saveWhiteSites(String response);

    /**
     * 获取白名单配置项 {@link com.xh.browser.data.entity.Site} 为NULL认为不存在该地址
     * 获取失败时返回NULL
     */
    Site getWhiteSite(String sitePattern);

    /**
     * 获取白名单地址匹配规则，数据来源于 {@link #requestWhiteSites(XHRequestCallBack.HttpCallBack)}
     */
    Set<String> getSitePattern();

    /**
     * 使缓存无效
     */
    void refreshCached();
}
