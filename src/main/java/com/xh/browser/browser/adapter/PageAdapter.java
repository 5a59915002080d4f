/*
 * Shows each open page fragment as a card with a snapshot, a title and a close button, and
 * highlights the card whose position equals currentPosition. Taps on a card do not change the list
 * here. The close button asks PageManager to remove the page at that position. Tapping the
 * snapshot asks PageManager to switch to that page, then closes the hosting activity.
 */
package com.xh.browser.browser.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.browser.child.BrowserFragment;
import com.xh.browser.browser.child.HomeFragment;
import com.zaze.common.adapter.BaseRecyclerAdapter;
import com.zaze.utils.ZOnClickHelper;
import com.zaze.utils.ZStringUtil;

import java.util.Collection;

public class PageAdapter extends BaseRecyclerAdapter<Fragment, PageAdapter.PageHolder> {
    /**
     * Index of the page to highlight. It is read only in onBindView, so a new value shows only on
     * rows bound after it is set.
     */
    private int currentPosition;

    public PageAdapter(Context context, Collection<Fragment> list, int position) {
        super(context, list);
        this.currentPosition = position;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public PageHolder createViewHolder(View view) {
        return new PageHolder(view);
    }

    @Override
    public void onBindView(final PageHolder holder, Fragment item, final int position) {
        // Both branches set a background because holders are reused. A recycled row that was once
        // selected would otherwise keep the selected look.
        if (currentPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.page_item_bg_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.page_item_bg_default);
        }
        // The snapshot comes from the fragment's current view each time the row is bound.
        Bitmap bitmap = PageManager.getViewBitmap(item.getView());
        ZOnClickHelper.setOnClickListener(holder.pageItemCancelIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was bound.
                PageManager.postRemovePage(position);
            }
        });
        // A HomeFragment is titled with the app name, and a BrowserFragment with its "title"
        // argument. Fragments of any other type get no title set here.
        if (item instanceof HomeFragment) {
            holder.pageItemTitleTv.setText(getString(R.string.app_name));
        } else if (item instanceof BrowserFragment) {
            holder.pageItemTitleTv.setText(ZStringUtil.parseString(item.getArguments().getString("title")));
        }
        holder.pageItemContentIv.setImageBitmap(bitmap);
        holder.pageItemContentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.postSwitchPage(position);
                // The context may not be an Activity, so finish is called only after this check.
                // This closes the page list screen once the switch has been posted.
                if(getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.page_item;
    }

    /**
     * Holds the close icon, title and snapshot views, which ButterKnife fills from the row view
     * when the holder is built.
     */
    class PageHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.page_item_cancel_iv)
        ImageView pageItemCancelIv;
        @Bind(R.id.page_item_title_tv)
        TextView pageItemTitleTv;
        @Bind(R.id.page_item_content_iv)
        ImageView pageItemContentIv;

        public PageHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
