package com.solririx.msy.Aty.adjustPrice.data;

import com.solririx.msy.MVP.Data.BaseData;

/**
 * 保存调价的返回; errorCode 为 0 即保存成功
 */
public class StatusData extends BaseData {
}
