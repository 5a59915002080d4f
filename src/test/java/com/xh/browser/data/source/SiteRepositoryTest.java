/*
 * Checks that SiteRepository fetches the school's white-site list over HTTP and keeps only some of
 * the sites. A PlatformProvider row supplies the school id and environment, and a MockWebServer on
 * a fixed port answers with five sites. The callback runs on the main looper, so the test idles
 * that looper while it waits. Afterwards it reads the kept sites back through getSitePattern and
 * getWhiteSite, one pattern at a time.
 */
package com.xh.browser.data.source;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;

import com.xh.browser.data.entity.Site;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.xh.zhitongyun.PlatformProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SiteRepositoryTest {

    @Test
    public void keepsLongTermSitesAndSitesInTheirWindow() throws Exception {
        // The repository reads the current user from this provider, so the row must be inserted
        // before requestWhiteSites is called.
        PlatformProvider platform = Robolectric.setupContentProvider(PlatformProvider.class, PlatformProvider.AUTHORITY);
        ContentValues user = new ContentValues();
        user.put("schoolId", 7);
        user.put("environment", "release");
        platform.insert(Uri.parse("content://com.xh.zhitongyun.provider/user"), user);
        try (MockWebServer server = new MockWebServer()) {
            // There are five sites: one is long-term and shown, one has a window that contains
            // now, one has expired, one starts far in the future and one has no end time. Only the
            // first two are expected to survive.
            server.enqueue(new MockResponse().setBody("["
                    + "{\"siteName\":\"long\",\"url\":\"http://a.cn\",\"isLong\":true,\"isShow\":true},"
                    + "{\"siteName\":\"open\",\"url\":\"http://b.cn/\",\"startTime\":\"2020-01-01 00:00\",\"endTime\":\"2099-01-01 00:00\"},"
                    + "{\"siteName\":\"expired\",\"url\":\"http://c.cn\",\"startTime\":\"2020-01-01 00:00\",\"endTime\":\"2021-01-01 00:00\"},"
                    + "{\"siteName\":\"future\",\"url\":\"http://d.cn\",\"startTime\":\"2098-01-01 00:00\",\"endTime\":\"2099-01-01 00:00\"},"
                    + "{\"siteName\":\"no end\",\"url\":\"http://e.cn\",\"startTime\":\"2020-01-01 00:00\"}]"));
            // The fixed port matters because the repository builds its URL from the environment,
            // not from this server object, so requests only arrive if they reach 18080.
            server.start(18080);
            SiteRepository repository = new SiteRepository();
            List<String> results = new ArrayList<>();
            repository.requestWhiteSites(new XHRequestCallBack.HttpCallBack<String>() {
                @Override
                public void success(String result) {
                    results.add(result);
                }

                @Override
                public void failed(int code, String msg) {
                    results.add(msg);
                }
            });
            RecordedRequest request = server.takeRequest();
            // Polls for at most 100 × 20 ms, about 2 seconds, and idles the main looper each time
            // so that a callback posted there can run.
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("/api/info/whiteSites?schoolId=7", request.getPath());
            Set<String> names = new TreeSet<>();
            // Each pattern maps back to one Site. A TreeSet sorts the names, which makes the
            // assertion independent of pattern order.
            for (String pattern : repository.getSitePattern()) {
                Site site = repository.getWhiteSite(pattern);
                names.add(site.getSiteName());
            }
            assertEquals("[long, open]", names.toString());
            // Exactly one callback fired, either success or failure, not both.
            assertEquals(1, results.size());
        }
    }
}
