// Stand-in for SmartRefreshLayout 1.0.x's RefreshHeader: the header type in pull callbacks (this layout draws no header view, so they get null).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
