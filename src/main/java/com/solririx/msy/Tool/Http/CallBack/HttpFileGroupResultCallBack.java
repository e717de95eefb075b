package com.solririx.msy.Tool.Http.CallBack;

import com.solririx.msy.Tool.Http.HttpFileGroup;

import java.util.LinkedList;

/**
 * 一组上传请求全部结束后的结果
 */
public interface HttpFileGroupResultCallBack {
    //失败的请求(可能为空), 返回 false 则不再继续回调
    boolean onErrorResult(LinkedList<HttpFileGroup.HttpGroupEntry> errorEntrys);

    //全部请求
    void onFinishResult(LinkedList<HttpFileGroup.HttpGroupEntry> finishEntrys);
}
