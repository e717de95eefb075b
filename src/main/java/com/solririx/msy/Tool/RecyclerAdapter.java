/*
 * Generic RecyclerView adapter for a list of D items that shows a footer row wherever the list
 * holds null, and can ask for more pages as the user nears the end. Subclasses supply the holder,
 * the binding and the load callback. Callers chain setData, attachView and setLayout before any
 * rows are created, and usePageRows turns paging on. Each load sets a flag that loadComplet
 * clears, and dataEnd stops further loads until dataStart.
 */
package com.solririx.msy.Tool;

import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solririx.msy.R;

import java.util.List;

public abstract class RecyclerAdapter<T extends RecyclerView.ViewHolder, D> extends RecyclerView.Adapter<T> {
    private static final int FOOTER = 2;
    private static final int NORMAL = 1;

    private List<D> datalist;
    private Integer layoutid;

    /**
     * True from the moment onScrollCallBack fires until loadComplet is called; while true, no
     * further load is requested.
     */
    private boolean isloading = false;
    private boolean dataEndFlag = false;
    /**
     * Page size; -1 means usePageRows was never called.
     */
    private int rows = -1;

    private LayoutInflater inflater;
    private ViewGroup parent;

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void dataStart() {
        dataEndFlag = false;
    }

    public void dataEnd() {
        dataEndFlag = true;
    }

    public void loadComplet() {
        isloading = false;
    }


    public RecyclerAdapter setData(List<D> data) {
        this.datalist = data;
        return this;
    }

    public RecyclerAdapter attachView(ViewGroup parent) {
        this.parent = parent;
        this.inflater = LayoutInflater.from(parent.getContext());
        return this;
    }

    public int getRows() {
        if (rows == -1) {
            throw new RuntimeException("rows no set");
        }
        return rows;
    }

    public RecyclerAdapter setLayout(Integer layoutid) {
        this.layoutid = layoutid;
        return this;
    }

    public RecyclerAdapter usePageRows(RecyclerView recyclerView, int rows) {
        this.rows = rows;
        // The listener casts the layout manager to LinearLayoutManager, so the RecyclerView must
        // use one.
        recyclerView.addOnScrollListener(new onScrollListener());
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer, so the list must hold a null for the footer to show.
        if (datalist.get(position) == null) {
            return FOOTER;
        } else {
            return NORMAL;
        }
    }

    @NonNull
    @Override
    public T onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Rows are inflated against the parent given to attachView rather than viewGroup, so
        // attachView must come first, and setLayout must be set for normal rows.
        if (viewType == FOOTER)
            return (T) new FooterHolder(inflater.inflate(R.layout.recycler_footer, parent, false));
        else
            return getHolder(inflater.inflate(layoutid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull T viewHolder, int position) {
        // Footers are recognised by their exact class and are never bound.
        if (viewHolder.getClass() == FooterHolder.class)
            return;
        BindViewHolder(viewHolder, datalist.get(position),position);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    public abstract void BindViewHolder(T holder, D data,int position);

    public abstract T getHolder(View view);
    public abstract void onScrollCallBack();

    class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    private class onScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dataEndFlag) {
                return;
            }
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int totalCount = layoutManager.getItemCount();
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            // Example: with rows 10, 10 items and a last visible position of 8, 10 < 11 so a load
            // starts; a first page shorter than rows never triggers paging.
            if (!isloading && totalCount < lastVisibleItem + 3 && totalCount >= rows) {
                isloading = true;
                onScrollCallBack();
            }
        }
    }

}
