// Stand-in for the zaze utility library's adapter base (its author's own library, served by no registry).
package com.zaze.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Rows of a collection, each inflated from getViewLayoutId() and bound by onBindView.
 */
public abstract class BaseRecyclerAdapter<T, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    private final Context context;
    private final List<T> data = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, Collection<T> data) {
        this.context = context;
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public abstract H createViewHolder(View view);

    public abstract void onBindView(H holder, T item, int position);

    public abstract int getViewLayoutId();

    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getViewLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        onBindView(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
