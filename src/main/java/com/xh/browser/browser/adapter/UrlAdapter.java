/*
 * Lists Site entries as rows that show the site name and its URL. Tapping a row asks PageManager
 * to load that site's URL, so the adapter holds no state beyond the list handed to its base class.
 */
package com.xh.browser.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.xh.browser.PageManager;
import com.xh.browser.R;
import com.xh.browser.data.entity.Site;
import com.zaze.common.adapter.BaseRecyclerAdapter;
import com.zaze.utils.ZOnClickHelper;

import java.util.Collection;

public class UrlAdapter extends BaseRecyclerAdapter<Site, UrlAdapter.UrlHolder> {

    public UrlAdapter(Context context, Collection<Site> list) {
        super(context, list);
    }

    @Override
    public UrlHolder createViewHolder(View view) {
        return new UrlHolder(view);
    }

    @Override
    public void onBindView(UrlHolder holder, final Site site, int position) {
        holder.homeUrlItemTitleTv.setText(site.getSiteName());
        holder.homeUrlItemContentTv.setText(site.getUrl());
        // The listener captures the Site bound to this row, so a tap loads the URL that is shown
        // at that moment.
        ZOnClickHelper.setOnClickListener(holder.itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageManager.postLoadPage(site.getUrl());
            }
        });
    }

    @Override
    public int getViewLayoutId() {
        return R.layout.home_url_item;
    }

    /**
     * Holds the row's name and URL text views, which ButterKnife fills from the row view when the
     * holder is built.
     */
    class UrlHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.home_url_item_title_tv)
        TextView homeUrlItemTitleTv;
        @Bind(R.id.home_url_item_content_tv)
        TextView homeUrlItemContentTv;

        public UrlHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
