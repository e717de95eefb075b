/*
 * Stand-in for PullToRefreshRecyclerView of the com.androidkun library, which no registry serves:
 * a RecyclerView with one header row above the adapter's rows (so row positions are shifted by one),
 * of no height but while a pull at the top is past its mark or a refresh runs; calls onRefresh when
 * pulled down at the top and onLoadMore when a push up ends with the last row in sight. Called members only.
 */
package com.androidkun;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidkun.callback.PullToRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PullToRefreshRecyclerView extends RecyclerView {
    private static final int HEADER = Integer.MIN_VALUE;
    private final TextView header;
    private PullToRefreshListener listener;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true, displayLastRefreshTime;
    private boolean refreshing, loadingMore, pushedUp;
    private String lastRefreshTime;
    private float downY;

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.setGravity(Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setTextColor(0xFF616161);
        showHeader(false);
    }

    public void setPullToRefreshListener(PullToRefreshListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        showHeader(false);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        loadingMore = false;
    }

    public void displayLastRefreshTime(boolean display) {
        displayLastRefreshTime = display;
        showHeader(false);
    }

    public void setRefreshComplete() {
        refreshing = false;
        lastRefreshTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
        showHeader(false);
    }

    /** Ends the load in progress; the next push up at the end loads again. */
    public void setLoadMoreFail() {
        loadingMore = false;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing) showHeader(canRefresh(ev));
                break;
            case MotionEvent.ACTION_UP:
                pushedUp = ev.getY() < downY;
                if (!refreshing && canRefresh(ev)) {
                    refreshing = true;
                    showHeader(false);
                    listener.onRefresh();
                } else if (!refreshing) {
                    showHeader(false);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) showHeader(false);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || !pushedUp || !loadingMoreEnabled || loadingMore || refreshing || listener == null
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = getLayoutManager().getItemCount();
        if (count > 1 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == count - 1) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    /**
     * A pull down of a fifth of the list's height or more, with the list at its top: the header laid out
     * from the top (canScrollVertically counts a header of no height as a row scrolled past).
     */
    private boolean canRefresh(MotionEvent ev) {
        return pullRefreshEnabled && listener != null && header.getParent() == this && header.getTop() >= 0
                && ev.getY() - downY > getHeight() / 5f;
    }

    private void showHeader(boolean release) {
        String text = refreshing ? "正在刷新..." : "松开刷新";
        if (displayLastRefreshTime && lastRefreshTime != null) {
            text += "  上次刷新: " + lastRefreshTime;
        }
        header.setText(text);
        header.getLayoutParams().height = refreshing || release ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        header.requestLayout();
    }

    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter inner;

        HeaderAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int start, int count) {
                    notifyItemRangeChanged(start + 1, count);
                }

                @Override
                public void onItemRangeInserted(int start, int count) {
                    notifyItemRangeInserted(start + 1, count);
                }

                @Override
                public void onItemRangeRemoved(int start, int count) {
                    notifyItemRangeRemoved(start + 1, count);
                }

                @Override
                public void onItemRangeMoved(int from, int to, int count) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? HEADER : inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == HEADER) {
                if (header.getParent() != null) ((ViewGroup) header.getParent()).removeView(header);
                return new ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) inner.onBindViewHolder(holder, position - 1);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 1;
        }
    }
}
