/*
 * Receives one upload's response text and whether it succeeded.
 */
package com.solririx.msy.Tool.Http.CallBack;

/**
 * 单个上传请求的结果: 返回内容和是否成功
 */
public interface HttpResultCallBack {
    void onResult(String data, boolean success);
}
