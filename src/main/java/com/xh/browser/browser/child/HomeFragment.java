/*
 * Shows the visible whitelisted sites as a two-column grid, with a reload button and an entry to
 * the page switcher. Creating the view refreshes SiteRepository's cache and requests the site
 * list. A reply is parsed as a JSON array of Site, filtered to sites whose isShow is true, and
 * placed in a new UrlAdapter. A failed request shows a toast and an empty grid.
 */
package com.xh.browser.browser.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.reflect.TypeToken;
import com.xh.browser.R;
import com.xh.browser.browser.PageActivity;
import com.xh.browser.browser.adapter.UrlAdapter;
import com.xh.browser.data.entity.Site;
import com.xh.browser.data.source.SiteRepository;
import com.xh.xhcore.common.http.XHRequestCallBack;
import com.zaze.utils.JsonUtil;
import com.zaze.utils.ZStringUtil;
import com.zaze.utils.ZTipUtil;
import com.zaze.utils.log.ZLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Argument key for this fragment's position; showPager passes it on to PageActivity.
     */
    public static final String POSITION = "position";
    @Bind(R.id.home_reload_iv)
    ImageView homeReloadIv;
    @Bind(R.id.home_title_tv)
    TextView homeTitleTv;
    @Bind(R.id.home_recycler_view)
    RecyclerView homeRecyclerView;
    private UrlAdapter adapter;
    @Bind(R.id.home_toolbar)
    Toolbar homeToolbar;
    @Bind(R.id.home_show_page_fl)
    FrameLayout homeShowPageFl;
    @Bind(R.id.home_show_page_num_tv)
    TextView homeShowPageNumTv;
    private SiteRepository siteRepository = new SiteRepository();

    /**
     * 获取 首页Fragment实例
     *
     * @param position 位置
     * @return 实例
     */
    public static HomeFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, position);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        ButterKnife.bind(this, view);
        requestUrlList();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 请求 连接列表
     */
    private void requestUrlList() {
        // The callbacks may arrive after the view is destroyed, which showUrlList tolerates by
        // checking the recycler view for null.
        siteRepository.refreshCached();
        siteRepository.requestWhiteSites(new XHRequestCallBack.HttpCallBack<String>() {
            @Override
            public void success(String result) {
                Type type = new TypeToken<List<Site>>() {
                }.getType();
                List<Site> list = JsonUtil.parseJsonToList(result, type);
                showUrlList(list);
            }

            @Override
            public void failed(int responseCode, String msg) {
                // The toast shows the message followed by the code in brackets, for example
                // "Timeout(504)".
                ZTipUtil.toast(getContext(), ZStringUtil.format("%s(%s)", msg, responseCode));
                showUrlList(null);
            }
        });
    }

    /**
     * 显示 连接列表
     *
     * @param list 列表
     */
    private void showUrlList(List<Site> list) {
        list = filterSiteList(list);
        // The null check covers replies that arrive after onDestroyView. Each call builds a fresh
        // adapter and grid layout manager, replacing the previous ones.
        if (homeRecyclerView != null) {
            adapter = new UrlAdapter(getContext(), list);
            homeRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
            homeRecyclerView.setAdapter(adapter);
        }
    }

    public List<Site> filterSiteList(List<Site> list) {
        // A null list stays null, so the adapter receives null after a failed request or at the
        // start of a reload. An empty list stays empty.
        if (list == null) {
            return null;
        }
        List<Site> tmp = new ArrayList<>();
        for (Site site : list) {
            if (site.isShow()) {
                tmp.add(site);
            }
        }
        return tmp;
    }

    @OnClick(R.id.home_reload_iv)
    public void reload(View v) {
        // Clears the grid first, so the old sites are gone while the new request is pending.
        showUrlList(null);
        requestUrlList();
    }

    @OnClick(R.id.home_show_page_fl)
    public void showPager(View v) {
        PageActivity.start(getActivity(), getArguments().getInt(POSITION));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ZLog.i("Debug[ZZ]", "onDestroyView " + hashCode());
        ButterKnife.unbind(this);
    }
}
