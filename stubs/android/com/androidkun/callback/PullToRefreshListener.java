/*
 * Stand-in for PullToRefreshListener of the com.androidkun PullToRefreshRecyclerView library, which
 * no registry serves.
 */
package com.androidkun.callback;

public interface PullToRefreshListener {
    void onRefresh();

    void onLoadMore();
}
