/*
 * Base ListView adapter that reads count and items from the list given to setList, holding that
 * list itself rather than a copy. Subclasses supply only getView.
 */
package com.solririx.msy.Tool;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView 通用适配器: 数据取自 setList 给的列表本身(改动后 notifyDataSetChanged 即可), 子类实现 getView
 */
public abstract class PublicListAdapter extends BaseAdapter {
    private List list = new ArrayList();

    public PublicListAdapter() {
    }

    public void setList(List list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so nothing is drawn.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
