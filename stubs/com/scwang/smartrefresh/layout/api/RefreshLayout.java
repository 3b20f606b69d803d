// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout api: what a refresh listener is handed.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {

    void finishRefresh(int delayed);

    void finishLoadmore();
}
