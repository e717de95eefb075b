package com.solririx.msy.Aty.adjustPrice.data;

import com.solririx.msy.MVP.Data.BaseData;

/**
 * Adds nothing to BaseData.
 */
public class HistoryData extends BaseData {
}
