/*
 * Runs a set of tagged multipart uploads together and reports once all of them have answered.
 * addHttp registers each request under its tag, and startHttpGroup starts them all with this
 * object as the dispatch target. dispatch records each reply and waits until every entry is
 * finished. The group callback then sees the failed entries first and decides whether the
 * per-request callbacks and the final summary run.
 */
package com.solririx.msy.Tool.Http;

import com.solririx.msy.Tool.Http.CallBack.HttpFileGroupResultCallBack;
import com.solririx.msy.Tool.Http.CallBack.HttpResultCallBack;
import com.solririx.msy.Tool.Http.Dispatch.HttpGroupDispatch;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class HttpFileGroup implements HttpGroupDispatch{
    private HttpFileGroupResultCallBack resultCallBack;
    /**
     * Keyed by tag, so a second addHttp with the same tag replaces the earlier entry and only the
     * last one is started.
     */
    private Map<String,HttpGroupEntry> httpMap = new HashMap<>();

    public static class HttpGroupEntry{
        private HttpFilesInterface httpInterface;
        private HttpResultCallBack callBack;
        private String data;
        private boolean finish = false;
        private boolean success = false;

        public HttpFilesInterface getHttpInterface() {
            return httpInterface;
        }

        public void setHttpInterface(HttpFilesInterface httpInterface) {
            this.httpInterface = httpInterface;
        }

        public HttpResultCallBack getCallBack() {
            return callBack;
        }

        public void setCallBack(HttpResultCallBack callBack) {
            this.callBack = callBack;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public boolean isFinish() {
            return finish;
        }

        public void setFinish(boolean finish) {
            this.finish = finish;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    public void addHttp(HttpFilesInterface httpInterface,HttpResultCallBack resultCallBack,String Tag){
        HttpGroupEntry entry = new HttpGroupEntry();
        entry.setHttpInterface(httpInterface);
        entry.setCallBack(resultCallBack);
        httpInterface.setTag(Tag);

        httpMap.put(Tag,entry);
    }

    /**
     * The group callback is kept for dispatch; with no entries added, nothing starts and no
     * callback ever fires.
     */
    public void startHttpGroup(HttpFileGroupResultCallBack resultCallBack){
        this.resultCallBack = resultCallBack;

        for (Map.Entry<String,HttpGroupEntry> item:httpMap.entrySet()){
            HttpGroupEntry httpGroupEntry = item.getValue();

            httpGroupEntry.getHttpInterface().startHttp(this);
        }
    }

    @Override
    public void dispatch(boolean success, String Tag , String data){
        // Replies arrive through the handler posts in HttpFilesInterface, so these updates run on
        // that handler's thread.
        HttpGroupEntry entry = httpMap.get(Tag);
        entry.setFinish(true);
        entry.setSuccess(success);
        entry.setData(data);

        // Any unfinished entry means more replies are due, so return and wait for them.
        for (Map.Entry<String,HttpGroupEntry> item:httpMap.entrySet()){
            HttpGroupEntry httpGroupEntry = item.getValue();
            if(!httpGroupEntry.isFinish()){
                return;
            }
        }

        LinkedList<HttpGroupEntry> errorEntrys = new LinkedList<>();
        for (Map.Entry<String,HttpGroupEntry> item:httpMap.entrySet()){
            HttpGroupEntry httpGroupEntry = item.getValue();
            if(!httpGroupEntry.isSuccess()){
                errorEntrys.add(httpGroupEntry);
            }
        }
        // Called even when the list is empty; returning false stops everything after this,
        // including the per-request callbacks.
        boolean next = resultCallBack.onErrorResult(errorEntrys);
        if(!next){
            return;
        }

        LinkedList<HttpGroupEntry> finishEntrys = new LinkedList<>();
        // Per-request callbacks run in HashMap order, not in the order addHttp was called.
        for (Map.Entry<String,HttpGroupEntry> item:httpMap.entrySet()){
            HttpGroupEntry httpGroupEntry = item.getValue();
            finishEntrys.add(httpGroupEntry);

            HttpResultCallBack callBack = httpGroupEntry.getCallBack();
            if(callBack != null){
                httpGroupEntry.getCallBack().onResult(httpGroupEntry.getData(),httpGroupEntry.isSuccess());
            }
        }

        // Gets every entry, successful or not, after all per-request callbacks have run.
        resultCallBack.onFinishResult(finishEntrys);
    }
}
