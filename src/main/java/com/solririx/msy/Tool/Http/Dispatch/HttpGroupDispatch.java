package com.solririx.msy.Tool.Http.Dispatch;

/**
 * 请求组里的单个请求结束时, 按 tag 报告结果
 */
public interface HttpGroupDispatch {
    void dispatch(boolean success, String tag, String data);
}
