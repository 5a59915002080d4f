/*
 * End-to-end Robolectric tests of the school browser. A MockWebServer on port 18080 serves the
 * site whitelist, PlatformProvider supplies the logged-in school, and each test drives the
 * activity, its pages and the WebView shadows by posting work and idling the main looper. setUp
 * builds four sites covering shown, hidden, current and expired windows, then waits until the home
 * list shows rows. tearDown clears PageManager, the cached and saved sites and the server so that
 * the next test starts empty.
 */
package com.xh.browser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.browser.child.BrowserFragment;
import com.xh.browser.browser.child.HomeFragment;
import com.xh.browser.cropper.CropImageActivity;
import com.xh.browser.data.source.SiteRepository;
import com.xh.browser.data.source.remote.SiteLocalDataSource;
import com.xh.browser.js.BrowserJs;
import com.xh.browser.moudle.image.view.ScreenCaptureEditActivity;
import com.xh.zhitongyun.PlatformProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserActivityTest {
    /**
     * Content URI of the user row that holds the school id.
     */
    private static final Uri USER = Uri.parse("content://com.xh.zhitongyun.provider/user");
    /**
     * MIN and DAY in millis, used as offsets from now for the site windows.
     */
    private static final long MIN = 60000, DAY = 1440 * MIN;
    private MockWebServer server;
    /**
     * Volatile because the dispatcher reads it on MockWebServer's thread while the tests change
     * it.
     */
    private volatile int code = 200;
    private PlatformProvider platform;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;
    private RecyclerView home;

    @Before
    public void setUp() throws Exception {
        // Only the first two sites are listed: the third has isShow false and the fourth ended a
        // day ago. The second ends about two minutes from now, which the mask test relies on.
        String sites = "[" + site("学校主页", "http://www.xuexiao.com", true) + ","
                + site("数学园地", "http://math.school.cn/", true, -DAY, 2 * MIN) + ","
                + site("后台接口", "http://api.school.cn", false) + ","
                + site("旧版作业", "http://old.homework.cn", true, -2 * DAY, -DAY) + "]";
        // Tries the fixed port up to 101 times, 200 ms apart, in case an earlier server still
        // holds it; the last failure is rethrown.
        for (int i = 0; server == null; i++) {
            MockWebServer s = new MockWebServer();
            s.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setResponseCode(code).setBody(sites);
                }
            });
            try {
                s.start(18080);
                server = s;
            } catch (IOException e) {
                if (i == 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
        platform = Robolectric.setupContentProvider(PlatformProvider.class, PlatformProvider.AUTHORITY);
        ContentValues user = new ContentValues();
        // Gives the school id 7 that appears in the request path below.
        user.put("schoolId", 7);
        user.put("environment", "release");
        platform.insert(USER, user);
        controller = Robolectric.buildActivity(BrowserActivity.class).setup();
        activity = controller.get();
        home = activity.findViewById(R.id.home_recycler_view);
        // The list fills only after the server answers, so it is polled while the main looper is
        // idled.
        waitFor(() -> home.getChildCount() > 0);
    }

    @After
    public void tearDown() throws IOException {
        // Each of these holds state outside the activity that would otherwise carry over into the
        // next test.
        PageManager.release();
        new SiteRepository().refreshCached();
        new SiteLocalDataSource().saveWhiteSites(null);
        server.shutdown();
    }

    @Test
    public void homeListsTheShownSitesInTheirWindowAndReloads() throws Exception {
        assertEquals("[学校主页 http://www.xuexiao.com, 数学园地 http://math.school.cn/]",
                texts(home, R.id.home_url_item_title_tv, R.id.home_url_item_content_tv).toString());
        assertEquals("/api/info/whiteSites?schoolId=7", server.takeRequest().getPath());
        // A 500 makes the reload show the status in a toast and empty the list; that makes two
        // requests in all, the first load and the reload.
        code = 500;
        activity.findViewById(R.id.home_reload_iv).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Server Error(500)", ShadowToast.getTextOfLatestToast());
        assertEquals(0, home.getAdapter().getItemCount());
        assertEquals(2, server.getRequestCount());
        // With the user row gone the school id is missing, and the toast shows code -1.
        platform.delete(USER, null, null);
        activity.findViewById(R.id.home_reload_iv).performClick();
        idle();
        assertEquals("无法获取学校信息,请重新登录智通云!(-1)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingARowOpensItsSiteInANewPage() {
        // Row 1 is the math site; tapping it adds a page next to the home page.
        home.getChildAt(1).performClick();
        idle();
        assertEquals(2, PageManager.getPages().size());
        assertEquals("http://math.school.cn/", web(PageManager.getCurrentPage()).getLastLoadedUrl());
    }

    @Test
    public void loadsOnlyWhitelistedAddressesAndMasksAPageWhoseEndPasses() {
        Fragment page = open("http://math.school.cn/");
        View mask = page.getView().findViewById(R.id.browser_web_view_mask);
        assertFalse(link(page, "http://www.xuexiao.com"));
        // The mask is still hidden after the first three minutes, and listed links still load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.INVISIBLE, mask.getVisibility());
        assertFalse(link(page, "http://math.school.cn/a?b=1"));
        // An unlisted host is taken over and refused with a dialog that names its scheme and host.
        assertTrue(link(page, "http://evil.cn/x"));
        assertEquals("尚未配置该域名 http://evil.cn/", refusal());
        // An expired site is not loaded in a new page.
        assertNull(web(open("http://old.homework.cn")).getLastLoadedUrl());
        // Back on the math page, three more minutes bring up the mask. Capture is then refused as
        // expired, and the editor is not started.
        PageManager.postSwitchPage(1);
        idle();
        assertEquals(View.INVISIBLE, mask.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(View.VISIBLE, mask.getVisibility());
        menu(page, R.id.action_screen_capture);
        assertEquals("该域名已过期 http://math.school.cn/", refusal());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Going to another listed site hides the mask again.
        assertFalse(link(page, "http://www.xuexiao.com"));
        assertEquals(View.INVISIBLE, mask.getVisibility());
    }

    @Test
    public void toolbarFollowsThePageAndComingBackReloadsIt() {
        Fragment page = open("http://www.xuexiao.com");
        View view = page.getView();
        ShadowWebView web = web(page);
        // The title and progress from the chrome client show in the toolbar.
        web.getWebChromeClient().onReceivedTitle(null, "主页");
        web.getWebChromeClient().onProgressChanged(null, 40);
        assertEquals("主页", ((TextView) view.findViewById(R.id.browser_title_tv)).getText().toString());
        ProgressBar bar = view.findViewById(R.id.browser_progress_bar);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        web.pushEntryToHistory("http://www.xuexiao.com");
        web.pushEntryToHistory("http://www.xuexiao.com/a");
        // The back button, the forward button and the system back all reach the WebView: two
        // goBack calls and one goForward. With history left, the activity does not finish.
        view.findViewById(R.id.browser_back_iv).performClick();
        idle();
        view.findViewById(R.id.browser_forward_iv).performClick();
        idle();
        activity.onBackPressed();
        menu(page, R.id.action_refresh);
        assertEquals(2, web.getGoBackInvocations());
        assertEquals(1, web.getGoForwardInvocations());
        assertEquals(1, web.getReloadInvocations());
        assertFalse(activity.isFinishing());
        // Coming back to the activity reloads the page once.
        controller.pause().resume();
        assertEquals(2, web.getReloadInvocations());
        menu(page, R.id.action_page);
        assertEquals(PageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        capture(page);
        // After the page list is opened and a capture is taken, another pause and resume leaves
        // the reload count at 2.
        controller.pause().resume();
        assertEquals(2, web.getReloadInvocations());
        menu(page, R.id.action_home);
        assertTrue(PageManager.getCurrentPage() instanceof HomeFragment);
        // Back on page 1, the back button leads to the home page.
        PageManager.postSwitchPage(1);
        idle();
        view.findViewById(R.id.browser_back_iv).performClick();
        idle();
        assertTrue(PageManager.getCurrentPage() instanceof HomeFragment);
    }

    @Test
    public void pageListSwitchesAndClosesPages() {
        open("http://www.xuexiao.com");
        Fragment page = open("http://math.school.cn/");
        web(page).getWebChromeClient().onReceivedTitle(null, "数学");
        menu(page, R.id.action_page);
        PageActivity pages = Robolectric.buildActivity(PageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView cards = pages.findViewById(R.id.page_recycler_view);
        // Each card shows its title, then * for the selected card and - when it has no snapshot.
        // The cards are home, the untitled first page and the current math page.
        assertEquals("[校园浏览器, , 数学 *]", cards(cards).toString());
        cards.getChildAt(1).findViewById(R.id.page_item_cancel_iv).performClick();
        idle();
        assertEquals("[校园浏览器, 数学 *]", cards(cards).toString());
        // Closing card 1 moves the later page down, so its POSITION argument is now 1.
        assertEquals(1, page.getArguments().getInt(BrowserFragment.POSITION));
        // Tapping a card's snapshot switches to that page and closes the list.
        cards.getChildAt(0).findViewById(R.id.page_item_content_iv).performClick();
        idle();
        assertTrue(pages.isFinishing());
        assertTrue(PageManager.getCurrentPage() instanceof HomeFragment);
    }

    @Test
    public void captureOpensAnEditorThatSharesCropsAndCloses() throws Exception {
        capture(open("http://www.xuexiao.com"));
        Intent start = shadowOf(activity).getNextStartedActivity();
        // The capture is saved to a file, and its path is passed to the editor.
        String path = start.getStringExtra("image_path");
        assertTrue(new File(path).exists());
        ScreenCaptureEditActivity edit = Robolectric.buildActivity(ScreenCaptureEditActivity.class, start).setup().get();
        ImageView image = edit.findViewById(R.id.ivCaptureImage);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        edit.findViewById(R.id.tvXiangYing).performClick();
        // Sharing needs an activity for the share action. Once handle registers one, the share
        // intent carries the image path and the shown bitmap's size as JSON.
        assertEquals("请先安装响应客户端!", ShadowToast.getTextOfLatestToast());
        idle();
        handle("com.xh.arespunc.share");
        edit.findViewById(R.id.tvXiangYing).performClick();
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals("IMAGE", share.getStringExtra("shareType"));
        assertEquals("[{\"path\":\"" + path + "\",\"width\":" + shown.getWidth() + ",\"height\":" + shown.getHeight() + "}]",
                share.getStringExtra("content"));
        // The reply broadcast for the share is shown as a toast.
        edit.sendBroadcast(new Intent("com.xh.arespunc.share.message").putExtra("message", "已收到"));
        idle();
        assertEquals("已收到", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.tvCaiJian).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        // Cropping starts the cropper for a result with request code 203. Its result is delivered
        // back by hand and replaces the image with a narrower bitmap.
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        shadowOf(edit).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap cropped = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertNotSame(shown, cropped);
        assertTrue(cropped.getWidth() < shown.getWidth());
        edit.findViewById(R.id.tvFinish).performClick();
        assertTrue(edit.isFinishing());
        // Started without an image path, the editor finishes at once and shows a toast.
        assertTrue(Robolectric.buildActivity(ScreenCaptureEditActivity.class).setup().get().isFinishing());
        assertEquals("图片路径异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void jsLinkOfAListedPageTakesAPictureForIt() throws Exception {
        // A handler for the camera action lets the camera link start an activity for a result.
        handle(MediaStore.ACTION_IMAGE_CAPTURE);
        Fragment page = open("http://www.xuexiao.com");
        // A cancel, and an OK without data, send nothing to the page, which keeps its URL.
        snap(page, Activity.RESULT_CANCELED, null);
        snap(page, Activity.RESULT_OK, new Intent());
        assertEquals("http://www.xuexiao.com", web(page).getLastLoadedUrl());
        // A bitmap in data is returned to the page as a PNG data URL through returnResult.
        snap(page, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        String js = web(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:returnResult(\"data:image/png;base64,iVBOR"));
        // On an unlisted page the camera link is still taken over, but no camera is started.
        assertTrue(link(open("http://evil.cn"), "js://native/camera"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void pageScriptCanFinishTheActivity() {
        ((BrowserJs) web(open("http://www.xuexiao.com")).getJavascriptInterface("BrowserJs")).finish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusesSitesOutsideTheirTimeWindow() {
        // Saving new sites replaces the list that refusals are checked against: one site opens
        // tomorrow and one ended yesterday.
        new SiteLocalDataSource().saveWhiteSites("[" + site("f", "http://f.cn", true, DAY, 2 * DAY) + ","
                + site("p", "http://p.cn/", true, -2 * DAY, -DAY) + "]");
        assertNull(web(open("http://f.cn/a")).getLastLoadedUrl());
        // Refusal for a window that is not yet open, showing the address up to its host.
        assertEquals("尚未达到可用时间 http://f.cn/", refusal());
        assertNull(web(open("http://p.cn")).getLastLoadedUrl());
        assertEquals("该域名已过期 http://p.cn", refusal());
    }

    @Test
    public void hostPatternsMatchTheWholeHostWithAnyPortAndPath() {
        Fragment page = open("http://www.xuexiao.com");
        new SiteLocalDataSource().saveWhiteSites("[" + site("all", "http://*.xuexiao.com", true) + ","
                + site("math", "https://math.school.cn:8080/p", true) + "]");
        // A * matches any number of labels before the domain, with any port and path. It does not
        // match the bare domain or the domain inside a path.
        assertFalse(link(page, "http://a.b.xuexiao.com:81/x?y"));
        // The scheme, port and path of a listed address are ignored; only the whole host must
        // match, and its dots are literal.
        assertFalse(link(page, "http://math.school.cn/q"));
        assertFalse(link(page, "https://math.school.cn:9"));
        assertTrue(link(page, "http://math.school.cn.evil.cn/"));
        assertTrue(link(page, "http://xuexiao.com/"));
        assertTrue(link(page, "http://evil.cn/a.xuexiao.com"));
        assertTrue(link(page, "http://mathXschool.cn/"));
    }

    @Test
    public void refusalShowsTheSchemeHostAndPortOfTheAddress() {
        Fragment page = open("http://www.xuexiao.com");
        // Path and query are cut to a single / and the port is kept. Without a path nothing is
        // added, and an address without a host gives an empty message.
        link(page, "https://evil.cn:8443/a/b?c=d");
        assertEquals("尚未配置该域名 https://evil.cn:8443/", refusal());
        link(page, "ftp://evil.cn");
        assertEquals("尚未配置该域名 ftp://evil.cn", refusal());
        link(page, "about:blank");
        assertEquals("尚未配置该域名 ", refusal());
    }

    @Test
    public void closingAPageMovesTheLaterOnesDown() {
        open("http://www.xuexiao.com");
        Fragment b = open("http://math.school.cn/");
        Fragment c = open("http://www.xuexiao.com/c");
        // The pages are home, the first site, b and c. Removing index 1 leaves three, with c
        // renumbered from 3 to 2 and still current.
        PageManager.postRemovePage(1);
        idle();
        assertEquals(3, PageManager.getPages().size());
        assertEquals(2, c.getArguments().getInt(BrowserFragment.POSITION));
        assertSame(c, PageManager.getCurrentPage());
        PageManager.postSwitchPage(1);
        // Both posts run in order on one idle: b becomes current, then removing c leaves b current
        // and shown.
        PageManager.postRemovePage(2);
        idle();
        assertSame(b, PageManager.getCurrentPage());
        assertTrue(b.isVisible());
        // Removing index 1 and then index 0 still leaves one page, and it is shown.
        PageManager.postRemovePage(1);
        PageManager.postRemovePage(0);
        idle();
        assertEquals(1, PageManager.getPages().size());
        assertTrue(PageManager.getCurrentPage().isVisible());
    }

    private static String site(String name, String url, boolean show, long... window) {
        // isLong is true only when no window is given; the first offset is the start and the
        // second is the end.
        String s = "{\"siteName\":\"" + name + "\",\"url\":\"" + url + "\",\"isShow\":" + show + ",\"isLong\":" + (window.length == 0);
        for (int i = 0; i < window.length; i++) {
            // Times carry only minute precision, so an end two minutes ahead falls between one and
            // two minutes from now.
            s += (i == 0 ? ",\"startTime\":\"" : ",\"endTime\":\"")
                    + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + window[i])) + "\"";
        }
        return s + "}";
    }

    private Fragment open(String url) {
        // The load is posted and then run by idling the main looper.
        PageManager.postLoadPage(url);
        idle();
        return PageManager.getCurrentPage();
    }

    private static ShadowWebView web(Fragment page) {
        return shadowOf((WebView) page.getView().findViewById(R.id.browser_web_view));
    }

    private static boolean link(Fragment page, String url) {
        WebView view = page.getView().findViewById(R.id.browser_web_view);
        // True when the app takes over the address, whether it refuses or handles it; false when
        // the WebView may load it.
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Runs a toolbar action as if it were chosen, then idles so that the posted work finishes.
     */
    private static void menu(Fragment page, int id) {
        ((Toolbar) page.getView().findViewById(R.id.browser_toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void capture(Fragment page) {
        View web = page.getView().findViewById(R.id.browser_web_view);
        ReflectionHelpers.setField(web, "mRight", 300); // Robolectric's WebView keeps no frame of its own
        ReflectionHelpers.setField(web, "mBottom", 400);
        menu(page, R.id.action_screen_capture);
    }

    private void snap(Fragment page, int result, Intent data) {
        // The camera link must be taken over; the result is then sent to the intent it started.
        assertTrue(link(page, "js://native/camera"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, result, data);
        idle();
    }

    private static String refusal() {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return dialog.getTitle() + " " + dialog.getMessage();
    }

    private static List<String> texts(RecyclerView list, int first, int second) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(first)).getText() + " " + ((TextView) row.findViewById(second)).getText());
        }
        return rows;
    }

    private static List<String> cards(RecyclerView list) {
        // Backgrounds are compared by constant state, because getDrawable returns a new drawable
        // on each call.
        Object selected = list.getContext().getDrawable(R.drawable.page_item_bg_selected).getConstantState();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            ImageView snapshot = card.findViewById(R.id.page_item_content_iv);
            rows.add(((TextView) card.findViewById(R.id.page_item_title_tv)).getText()
                    + (card.getBackground().getConstantState() == selected ? " *" : "")
                    + (snapshot.getDrawable() == null ? " -" : ""));
        }
        return rows;
    }

    private void handle(String action) throws Exception {
        ComponentName name = new ComponentName("com.other", "com.other.Handler");
        IntentFilter filter = new IntentFilter(action);
        // Implicit activity intents resolve only to filters that have the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for about two seconds and idles each time so that posted results arrive. It does
        // not fail on timeout; the assertions that follow catch that.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }
}
