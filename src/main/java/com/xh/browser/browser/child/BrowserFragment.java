package com.xh.browser.browser.child;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.browser.PageActivity;
import com.xh.browser.common.WriteHandlingWebViewClient;
import com.xh.browser.data.entity.Site;
import com.xh.browser.data.source.SiteRepository;
import com.xh.browser.js.BrowserJs;
import com.xh.browser.moudle.image.view.ScreenCaptureEditActivity;
import com.xh.browser.utils.BrowserBitmapUtils;
import com.xh.browser.widget.IllegalDialog;
import com.xh.helper.CameraHelper;
import com.xh.helper.CameraResultListener;
import com.zaze.utils.date.ZDateUtil;
import com.zaze.utils.log.ZLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BrowserFragment";
    /**
     * These are the argument keys. URL holds the first page to load, POSITION is handed to
     * PageActivity from the toolbar, and TITLE receives the latest page title from
     * onReceivedTitle.
     */
    private static final String URL = "first_url";
    public static final String POSITION = "position";
    public static final String TITLE = "title";
    @Bind(R.id.browser_back_iv)
    ImageView browserBackIv;
    @Bind(R.id.browser_forward_iv)
    ImageView browserForwardIv;
    @Bind(R.id.browser_title_tv)
    TextView browserTitleTv;
    @Bind(R.id.browser_toolbar)
    Toolbar browserToolbar;
    @Bind(R.id.browser_web_view)
    WebView browserWebView;
    @Bind(R.id.browser_progress_bar)
    ProgressBar browserProgressBar;
    @Bind(R.id.browser_web_view_mask)
    View browser_web_view_mask;

    /**
     * Substrings that make WebViewConfig switch to a software layer. Matching uses contains, so
     * ".ppt" also matches ".pptx" URLs, and the text counts anywhere in the URL, including a query
     * string.
     */
    private String[] mSoftWareLayerRecourse = {".ppt", ".pdf", ".pptx", ".docx"};
    private WriteHandlingWebViewClient mWriteHandlingWebViewClient;

    private static Pattern errorPattern = Pattern.compile("(\\w*://[\\w\\d\\-_.]*)(:\\d+)?[/]?");

    /**
     * Created in onViewCreated. allows posts to it for timed sites, so no URL can be checked
     * before the view has been created.
     */
    private Handler handler;

    private SiteRepository siteRepository = new SiteRepository();

    private boolean isExpired;
    /**
     * The URL whose end time set isExpired; screenCapture uses it to name the host in its dialog.
     */
    private String currentUrl;
    private IllegalDialog illegalDialog;

    /**
     * The one pending expiry task. Each allows call removes the previous task first, so only the
     * most recently accepted page's deadline is tracked.
     */
    private Runnable checkTask;
    private AlphaAnimation animation;

    /**
     * Set in onPause and cleared only when resume actually reloads the page.
     */
    private boolean isStartPause;

    /**
     * Set just before leaving for the camera or the capture editor, so the next resume skips the
     * reload. resume clears it whether or not a reload happened.
     */
    private boolean isUnNeedReload;

    /**
     * @param url      链接
     * @param position 位置
     * @return Fragment
     */
    public static BrowserFragment newInstance(String url, int position) {
        Bundle bundle = new Bundle();
        bundle.putString(URL, url);
        bundle.putInt(POSITION, position);
        BrowserFragment fragment = new BrowserFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("AddJavascriptInterface")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ZLog.i("Debug[ZZ]", "onCreateView");
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.browser_fragment, container, false);
        // Binding must come before the WebView setup below, because browserWebView and the other
        // view fields are null until ButterKnife.bind fills them.
        ButterKnife.bind(this, view);

        // Created before any navigation can happen, because allows shows this dialog for every
        // rejected URL, including the first one.
        illegalDialog = new IllegalDialog(getContext());
        // 获取网页设置参数
        WebSettings webSettings = browserWebView.getSettings();
        webSettings.setJavaScriptEnabled(true); // 支持js
        // 设置支持本地DOM存储
        webSettings.setDomStorageEnabled(true);

        webSettings.setSupportZoom(true);//设置可以支持缩放
        //设置出现缩放工具
        webSettings.setBuiltInZoomControls(true);

        /**
         * 指定加载安全模式。 0(MIXED_CONTENT_ALWAYS_ALLOW)   允许来自任何来源的内容构成SSL和非SSL http请求内容 1 (MIXED_CONTENT_NEVER_ALLOW)  不允许SSL中的http请求内容。
         * 2(MIXED_CONTENT_COMPATIBILITY_MODE) 尝试兼容最新的网络浏览器行为混合内容的模式。浏览器始终允许最新版本的混合内容，以便更好地过时的模式。一些需要交互(视频和表单)的非安全内容视频和表单将自动阻挡在兼容模式中。
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWriteHandlingWebViewClient = new WriteHandlingWebViewClient(browserWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ZLog.i("Debug[ZZ]", "shouldOverrideUrlLoading : " + url);
                // The layer type is chosen from the target URL on every navigation, before the
                // scheme and whitelist checks.
                WebViewConfig(url);

                // js调用native
                if (isJsScheme(url)) {
                    String pageUrl = view.getUrl();
                    if (!isExpired && pageUrl != null && matchSite(pageUrl) != null) {
                        isJsCall(url);
                    }
                    return true;
                }
                // Other URLs must pass allows. Returning true for a rejected URL keeps the WebView
                // on its current page while the dialog explains why.
                if (allows(url)) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Newer WebViews call this overload. It forwards the request's URL so both paths
                // share the same checks.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        };
        List<String> hostList = new ArrayList<>();
        hostList.add("^xuexiao(.*)\\.(com|cn|net)$");
        mWriteHandlingWebViewClient.setInterceptHostList(hostList);
        browserWebView.setWebViewClient(mWriteHandlingWebViewClient);
        // Exposes a BrowserJs instance to page scripts under the name "BrowserJs". This relies on
        // JavaScript having been enabled above.
        browserWebView.addJavascriptInterface(new BrowserJs(getActivity()), "BrowserJs");
        // Fades the progress bar out when a load finishes. The end listener then hides the bar,
        // because an alpha animation without fill-after returns the view to full opacity once it
        // ends.
        animation = new AlphaAnimation(1, 0);   //渐变对象，从完全不透明渐变到完全透明
        animation.setDuration(500);      //设置动画持续时间 500毫秒
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (browserProgressBar != null) {
                    browserProgressBar.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        browserWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The null check skips titles that arrive after unbind. The title is also written
                // into the fragment's arguments under TITLE, so it stays readable without the
                // view.
                if (browserTitleTv != null) {
                    getArguments().putString(TITLE, title);
                    browserTitleTv.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (browserProgressBar != null) {
                    browserProgressBar.setProgress(newProgress);
                    // At 100 the bar fades and is then hidden. Any lower value makes it visible
                    // again, so a new load shows the bar from its first progress report.
                    if (newProgress == 100) {
                        browserProgressBar.startAnimation(animation);
                    } else {
                        browserProgressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    ZLog.w("Debug[ZZ]", "onProgressChanged : null");
                }
            }
        });
        // 禁用长按
        browserWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes every long press, so the WebView gets no long-press
                // handling of its own.
                return true;
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The per-WebView third-party cookie setting only exists from Lollipop, so older
            // devices skip it.
            CookieManager.getInstance().setAcceptThirdPartyCookies(browserWebView, true);
        }

        return view;
    }

    /**
     * Picks a software layer when the URL contains any listed substring, and otherwise resets to
     * LAYER_TYPE_NONE, so leaving such a page undoes the switch. A null or empty URL always gets
     * LAYER_TYPE_NONE.
     */
    private void WebViewConfig(String url) {
        for (String mSoftWareLayerRecourse : this.mSoftWareLayerRecourse) {
            if (!TextUtils.isEmpty(url) && url.contains(mSoftWareLayerRecourse)) {
                browserWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                return;
            }
        }
        browserWebView.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    private static final String URL_AUTHORITY = "native";
    private static final String URL_SCHEME = "js";

    public boolean isJsCall(String url) {
        if (isJsScheme(url)) {
            return launchCamera();
        }
        return false;
    }

    private boolean isJsScheme(String url) {
        Uri uri = Uri.parse(url);
        return URL_SCHEME.equals(uri.getScheme()) && URL_AUTHORITY.equals(uri.getAuthority());
    }

    /**
     * Flags the next resume as not needing a reload before the camera opens, and always returns
     * true. Cancel and failure leave the page unchanged, and no result is sent back to it.
     */
    private boolean launchCamera() {
        isUnNeedReload = true;
        CameraHelper.getInstance().launchCamera(getActivity(), 0, new CameraResultListener() {
            @Override
            public void onResult(String path) {
                // The result is posted to the WebView's thread, because loadUrl and the page
                // callback must run there.
                browserWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        //调用 前端的 JS代码 传回调字符串
                        Bitmap bitmap = BrowserBitmapUtils.decodeSampledBitmapFromFd(path, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
                        // The photo is decoded down to about screen size and then passed to the
                        // page's global returnResult function. It goes as one PNG data URI string
                        // inside double quotes.
                        String base64 = "data:image/png;base64," + BrowserBitmapUtils.convertBitmapToBase64(bitmap);
                        browserWebView.loadUrl("javascript:returnResult(\"" + base64 + "\")");
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isExpired = false;
        browser_web_view_mask.setVisibility(View.INVISIBLE);
        // The handler must exist before the allows call just below, which may post the expiry task
        // for a timed site.
        handler = new Handler();
        setupToolbar();
        // The first URL passes the same whitelist check as later navigations. A rejected one
        // leaves the WebView empty, with the dialog shown.
        String url = getArguments().getString(URL);
        if (allows(url)) {
            browserWebView.loadUrl(url);
        }
        setHasOptionsMenu(true);
    }


    /**
     * onResume does not call this method. It reloads after a pause unless the camera or a capture
     * caused the pause. For example, pause then resume reloads and clears isStartPause. Capture,
     * pause, then resume only clears isUnNeedReload, leaving isStartPause set, so the next resume
     * reloads.
     */
    public void resume() {
        if (browserWebView != null && isStartPause && !isUnNeedReload) {
            browserWebView.reload();
            isStartPause = false;
        }
        if (isUnNeedReload) {
            isUnNeedReload = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isStartPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 配置Toolbar
     */
    private void setupToolbar() {
        // Refresh reloads the page. Screen capture goes through screenCapture's expiry check. Home
        // and page hand off to PageManager and PageActivity. Unknown ids return false so other
        // handlers can take them.
        browserToolbar.inflateMenu(R.menu.menu_brower);

        // Toolbar clicks
        browserToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_refresh:
                        browserWebView.reload();
                        return true;
                    case R.id.action_screen_capture:
                        screenCapture();
                        return true;
                    case R.id.action_home:
                        PageManager.yourMotherToldYouToGoHome();
                        return true;
                    case R.id.action_page:
                        PageActivity.start(getActivity(), getArguments().getInt(POSITION));
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 判断当前链接是否被允许访问
     *
     * @param url 检测的连接
     * @return true 可以访问
     */
    private boolean allows(String url) {
        // 是否 域名白名单
        Site site = matchSite(url);
        // An unmatched URL is rejected first. The dialog shows only its scheme, host and port
        // part, as extracted by matchErrorUrl.
        if (site == null) {
            illegalDialog.show("尚未配置该域名", matchErrorUrl(url));
            return false;
        } else {
            // Times are parsed as "yyyy-MM-dd HH:mm", and an empty field turns into 0 below.
            Date startDate = TextUtils.isEmpty(site.getStartTime()) ? null : ZDateUtil.stringToDate(site.getStartTime(), "yyyy-MM-dd HH:mm");
            Date endDate = TextUtils.isEmpty(site.getEndTime()) ? null : ZDateUtil.stringToDate(site.getEndTime(), "yyyy-MM-dd HH:mm");
            // 是否 有效时间
            long start = startDate == null ? 0 : startDate.getTime();
            long end = endDate == null ? 0 : endDate.getTime();
            // Sites with isLong skip the time window and cancel any pending expiry task. For other
            // sites, an empty end time gives end = 0, so the current time is always past it and
            // the URL is reported as expired.
            if (!site.isLong()) {
                // 是否 已到时间
                if (System.currentTimeMillis() < start) {
                    illegalDialog.show("尚未达到可用时间", matchErrorUrl(url));
                    return false;
                }
                if (System.currentTimeMillis() > end) {
                    illegalDialog.show("该域名已过期", matchErrorUrl(url));
                    return false;
                }
                handler.removeCallbacks(checkTask);
                checkTask = new Runnable() {
                    @Override
                    public void run() {
                        ZLog.w("Debug[ZZ]", "该页面已过期:" + url);
                        isExpired = true;
                        currentUrl = url;
                        browser_web_view_mask.setVisibility(View.VISIBLE);
                    }
                };
                // Fires when the end time is reached while the page is open. For example, with the
                // end ten minutes away, the delay is 600000 ms, after which the mask covers the
                // page.
                handler.postDelayed(checkTask, end - System.currentTimeMillis());
            } else {
                handler.removeCallbacks(checkTask);
            }
            // 新页面可用, 清除上一页的过期状态
            isExpired = false;
            browser_web_view_mask.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Returns the site for the first pattern in the set's iteration order that matches the whole
     * URL, or null when there are no patterns or none match. Patterns are compiled on every call.
     */
    private Site matchSite(String url) {
        Set<String> sitePatterns = siteRepository.getSitePattern();
        if (sitePatterns == null || sitePatterns.isEmpty()) {
            return null;
        }
        boolean isAllows = false;
        for (String sitePattern : sitePatterns) {
            if (isAllows) {
                break;
            }
            isAllows = Pattern.compile(sitePattern).matcher(url).matches();
            if (isAllows) {
                return siteRepository.getWhiteSite(sitePattern);
            }
        }
        return null;
    }

    /**
     * Returns the first scheme-host-port prefix found anywhere in the URL. It returns null for a
     * null or empty URL, or for one without "://".
     */
    private String matchErrorUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Matcher matcher = errorPattern.matcher(url);
            if (matcher.find() && matcher.group().length() > 0) {
                return matcher.group(0);
            }
        }
        return null;
    }

    @OnClick(R.id.browser_back_iv)
    public void goBack(View v) {
        // With no history to go back to, the icon hands off to
        // PageManager.yourMotherToldYouToGoHome() instead of doing nothing.
        if (browserWebView.canGoBack()) {
            webViewGoBack();
        } else {
            PageManager.yourMotherToldYouToGoHome();
        }
    }

    /**
     * Both the back icon and the back key come through here, so the client's refresh always runs
     * before each history step back.
     */
    private void webViewGoBack() {
        if (mWriteHandlingWebViewClient != null) {
            mWriteHandlingWebViewClient.refresh();
        }
        browserWebView.goBack();
    }

    /**
     * Returns true when the back key was used for WebView history, and false when the caller
     * should handle it itself.
     */
    public boolean onBackKeyEvent() {
        if (browserWebView != null && browserWebView.canGoBack()) {
            webViewGoBack();
            return true;
        }
        return false;
    }

    @OnClick(R.id.browser_forward_iv)
    public void goForward(View v) {
        browserWebView.goForward();
    }

    @Override
    public void onClick(View v) {

    }

    public void screenCapture() {
        // Blocked once the current timed site has ended. The dialog names the host of the URL that
        // set isExpired.
        if (isExpired) {
            illegalDialog.show("该域名已过期", matchErrorUrl(currentUrl));
            return;
        }
        // Set before leaving for the editor, so coming back to this fragment does not reload the
        // page.
        isUnNeedReload = true;
        // The drawing cache snapshots the WebView's current content. It is destroyed afterwards in
        // every case, and a null bitmap simply skips saving and the editor.
        browserWebView.setDrawingCacheEnabled(true);
        browserWebView.buildDrawingCache();
        Bitmap bitmap = browserWebView.getDrawingCache();
        if (bitmap != null) {
            String filePath = BrowserBitmapUtils.saveToFile(bitmap);
            ScreenCaptureEditActivity.start(getContext(), filePath);
        }
        browserWebView.destroyDrawingCache();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZLog.i("Debug[ZZ]", "onDestroyView " + hashCode());
        // The pending expiry task is removed before unbinding, so it cannot run later against the
        // nulled mask field.
        if (handler != null && checkTask != null) {
            handler.removeCallbacks(checkTask);
            checkTask = null;
        }
        ButterKnife.unbind(this);
    }
}
