/* Stand-in for SmartRefreshLayout's OnLoadMoreListener (com.scwang.smartrefresh, not served by Maven Central). */
package com.scwang.smartrefresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
