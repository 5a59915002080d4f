/*
 * Fetches the whitelist over HTTP for the signed-in user's school and passes the raw response
 * straight to the caller's callback. The storage and lookup methods are empty or return null.
 */
package com.xh.browser.data.source.remote;

import androidx.annotation.NonNull;

import com.xh.browser.MyApplication;
import com.xh.browser.OkHttpUtil;
import com.xh.browser.data.entity.Site;
import com.xh.browser.data.source.iface.SiteDataSource;
import com.xh.networkclient.HttpRequest;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestOkHttpProxy;
import com.xh.xhcore.common.http.strategy.xh.request.XHRequestProxy;
import com.zalnerex.provider.core.db.CPVDUserData;
import com.zalnerex.provider.core.dto.CPVDUser;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SiteRemoteDataSource implements SiteDataSource {
    @Override
    public void requestWhiteSites(@NonNull XHRequestCallBack.HttpCallBack<String> back) {
        CPVDUser user = CPVDUserData.getUser(MyApplication.getInstance());
        // Without a stored user there is no school id or environment, so the callback fails with
        // code -1 and no request is sent.
        if (user == null) {
            back.failed(-1, "无法获取学校信息,请重新登录智通云!");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The school id goes as a query parameter of a GET to the whiteSites path, under the base
        // URL chosen by the user's environment.
        params.put("schoolId", String.valueOf(user.getSchoolId()));
        ((XHRequestOkHttpProxy) XHRequestProxy.createOkHttp()
                .setUrl(OkHttpUtil.getUrl(user.getEnvironment()) + "/api/info/whiteSites")
                .setMethod(HttpRequest.RequestMethod.GET.name()))
                .setQueryParams(params)
                .setCallback(back)
                .request();
    }

    @Override
    public void saveWhiteSites(String response) {

    }

    @Override
    public Site getWhiteSite(String sitePattern) {
        return null;
    }

    @Override
    public Set<String> getSitePattern() {
        return null;
    }

    @Override
    public void refreshCached() {

    }
}
