/*
 * Common response fields. BaseModel's converter throws DataErrorException carrying errorMsg for
 * any result of this type whose errorCode is not 0.
 */
package com.solririx.msy.MVP.Data;

/**
 * 接口返回的公共部分: errorCode 为 0 表示成功, 否则 errorMsg 为错误信息
 */
public class BaseData {
    private int errorCode;
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
