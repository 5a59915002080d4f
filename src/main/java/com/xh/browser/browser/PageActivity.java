/*
 * Shows PageManager's open pages as cards in a two-column grid, highlighting the position passed
 * in the start intent. While it is open it listens for page removals and rebuilds the adapter from
 * PageManager's current list and position. It removes that listener when destroyed.
 */
package com.xh.browser.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.xh.browser.BaseActivity;
import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.browser.adapter.PageAdapter;

/**
 * The open pages as cards; the one it was opened from is highlighted.
 */
public class PageActivity extends BaseActivity {
    /**
     * Intent extra key for the highlighted page.
     */
    private static final String POSITION = "position";
    private RecyclerView recyclerView;

    public static void start(Activity activity, int position) {
        activity.startActivity(new Intent(activity, PageActivity.class).putExtra(POSITION, position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_activity);
        recyclerView = findViewById(R.id.page_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Without the extra, the home page at 0 is highlighted.
        showPages(getIntent().getIntExtra(POSITION, 0));
        // Removing a page can shift the current position, so the highlight comes from PageManager
        // rather than the intent.
        PageManager.setOnPagesChanged(() -> showPages(PageManager.getCurrentPosition()));
    }

    private void showPages(int currentPosition) {
        // A new adapter over a fresh copy of the pages, so the cards match the list at this
        // moment.
        recyclerView.setAdapter(new PageAdapter(this, PageManager.getPages(), currentPosition));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listener so PageManager's static field does not keep this destroyed activity.
        PageManager.setOnPagesChanged(null);
    }
}
