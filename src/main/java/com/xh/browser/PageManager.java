/*
 * Keeps the browser's open pages in one static list whose index is each page's position. One
 * fragment manager and container shows the page at currentPosition and hides the rest. init starts
 * the list with the home page and shows it at once, while loading, switching and removing are
 * posted to the main handler. release drops pending posts and the manager, after which every show
 * is a no-op. Removing a page renumbers the later ones through their fragment arguments and moves
 * the current position so that it still points at a page.
 */
package com.xh.browser;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.xh.browser.browser.child.BrowserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The open pages of the browser, shown one at a time in the activity's container. Page 0 is the
 * home page. The post calls run on the main thread after the caller returns.
 */
public class PageManager {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Index in this list equals the position stored in each page's arguments; index 0 is the home
     * page.
     */
    private static final List<Fragment> PAGES = new ArrayList<>();
    private static FragmentManager fragmentManager;
    private static int containerId;
    private static int currentPosition;
    private static Runnable onPagesChanged;

    /**
     * Starts the page list of the activity with its home page.
     */
    public static void init(FragmentActivity activity, int container, Fragment home) {
        fragmentManager = activity.getSupportFragmentManager();
        containerId = container;
        // Pages from an earlier activity are dropped, since the list is static.
        PAGES.clear();
        PAGES.add(home);
        // Runs at once rather than posted, so the home page is added before init returns.
        showPage(0);
    }

    public static void release() {
        // Drops every post still pending, so none runs against the released activity; with no
        // fragment manager, showPage then does nothing.
        HANDLER.removeCallbacksAndMessages(null);
        PAGES.clear();
        fragmentManager = null;
        onPagesChanged = null;
    }

    public static List<Fragment> getPages() {
        // A copy, so callers cannot change the list.
        return new ArrayList<>(PAGES);
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static Fragment getCurrentPage() {
        // Returns null once the list is emptied by release.
        return currentPosition < PAGES.size() ? PAGES.get(currentPosition) : null;
    }

    /**
     * Run after a page is closed, e.g. to show the pages that are left.
     */
    public static void setOnPagesChanged(Runnable listener) {
        onPagesChanged = listener;
    }

    public static void postLoadPage(final String url) {
        HANDLER.post(() -> {
            // The new page's position is the list size before it is added, which is its index.
            PAGES.add(BrowserFragment.newInstance(url, PAGES.size()));
            showPage(PAGES.size() - 1);
        });
    }

    public static void postSwitchPage(final int position) {
        // A position out of range is ignored when the post runs.
        HANDLER.post(() -> showPage(position));
    }

    public static void yourMotherToldYouToGoHome() {
        // Goes back to the home page at position 0.
        postSwitchPage(0);
    }

    /**
     * Closes the page; the home page stays. The pages after it move down one place.
     */
    public static void postRemovePage(final int position) {
        HANDLER.post(() -> {
            // The home page at 0 and positions out of range are ignored.
            if (position <= 0 || position >= PAGES.size() || fragmentManager == null) {
                return;
            }
            fragmentManager.beginTransaction().remove(PAGES.remove(position)).commitNowAllowingStateLoss();
            // Renumbers the pages that moved down; with pages 0 to 3, removing 1 makes old page 2
            // position 1 and old page 3 position 2.
            for (int i = position; i < PAGES.size(); i++) {
                PAGES.get(i).getArguments().putInt(BrowserFragment.POSITION, i);
            }
            // With current 3 and position 1 removed, page 2 is shown; if the current page itself
            // was removed, the one before it is shown; a current page before the removed one
            // stays.
            if (currentPosition >= position) {
                showPage(currentPosition == position ? position - 1 : currentPosition - 1);
            }
            if (onPagesChanged != null) {
                onPagesChanged.run();
            }
        });
    }

    /**
     * The view drawn into a new bitmap; null for a view not laid out yet.
     */
    public static Bitmap getViewBitmap(View view) {
        // A view not measured yet has width or height 0, which Bitmap.createBitmap would reject.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void showPage(int position) {
        if (position < 0 || position >= PAGES.size() || fragmentManager == null) {
            return;
        }
        currentPosition = position;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the chosen page is shown, added first if needed; other pages are hidden, not
        // removed, so they keep their state.
        for (Fragment page : PAGES) {
            if (page == PAGES.get(position)) {
                if (!page.isAdded()) {
                    transaction.add(containerId, page);
                }
                transaction.show(page);
            } else if (page.isAdded()) {
                transaction.hide(page);
            }
        }
        // Commits at once, and even after the state has been saved, so the change is visible when
        // the call returns.
        transaction.commitNowAllowingStateLoss();
    }
}
