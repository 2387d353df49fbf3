/* Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): the RefreshLayout
   interface handed to the listeners, with the members the app calls on it. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends the refresh after delayed ms. */
    RefreshLayout finishRefresh(int delayed);

    /** Ends the load-more after delayed ms. */
    RefreshLayout finishLoadMore(int delayed);
}
