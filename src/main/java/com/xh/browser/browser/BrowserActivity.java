/*
 * Hosts the browser's pages: onCreate hands the container and a home page at position 0 to
 * PageManager, resume and back-press go to the current page when it is a BrowserFragment, and
 * onDestroy releases PageManager's static state.
 */
package com.xh.browser.browser;

import android.os.Bundle;

import com.xh.browser.BaseActivity;
import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.browser.child.BrowserFragment;
import com.xh.browser.browser.child.HomeFragment;

/**
 * The browser: its pages, home first, in one container.
 */
public class BrowserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages live in PageManager, so no fragment is restored from a saved state.
        super.onCreate(null);
        setContentView(R.layout.browser_activity);
        PageManager.init(this, R.id.browser_container, HomeFragment.newInstance(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a web page has a resume step; the home page does not.
        if (PageManager.getCurrentPage() instanceof BrowserFragment) {
            ((BrowserFragment) PageManager.getCurrentPage()).resume();
        }
    }

    @Override
    public void onBackPressed() {
        // The page can take the back press itself, for example to go back in its history;
        // otherwise the activity's default back handling runs.
        if (PageManager.getCurrentPage() instanceof BrowserFragment
                && ((BrowserFragment) PageManager.getCurrentPage()).onBackKeyEvent()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released after super.onDestroy, which clears pending posts so none runs against the
        // destroyed activity.
        PageManager.release();
    }
}
