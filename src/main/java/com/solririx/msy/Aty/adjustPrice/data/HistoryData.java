/*
 * Read-only holder for the history response, with two rows of the list's item type. It has no
 * setters, so only the decoder fills it.
 */
package com.solririx.msy.Aty.adjustPrice.data;

import com.solririx.msy.MVP.Data.BaseData;

/**
 * 历史调价数据: history 为上一次的运价, current 为当前执行的运价, 没有时为 null
 */
public class HistoryData extends BaseData {
    private MainListData.ItemData history;
    private MainListData.ItemData current;

    public MainListData.ItemData getHistory() {
        return history;
    }

    public MainListData.ItemData getCurrent() {
        return current;
    }
}
