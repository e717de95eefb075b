/*
 * Sends an asynchronous form-encoded POST with OkHttp and delivers the reply on the Activity's UI
 * thread. Callers add fields, set the URL and override onResult, then call startHttp. The response
 * body is read on OkHttp's background thread before the switch to the UI thread.
 */
package com.solririx.msy.Tool;

import android.app.Activity;
import android.widget.Toast;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpInterface_new {
    private FormBody.Builder formbody = new FormBody.Builder();
    /**
     * Connects and reads each time out after 20 seconds, and a timeout ends in onFailure.
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private String url;
    private Activity act;

    public HttpInterface_new(Activity act) {
        this.act=act;
    }

    public void add(String key,String val){
        formbody.add(key,val);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * setUrl must be called before this.
     */
    public void startHttp(){
        RequestBody requestBody = formbody.build();
        Request request = new Request.Builder().url(url)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures, timeouts included, report a null body with isok
                        // false.
                        onResult(null,false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                final int code = response.code();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-200 status only shows a toast with the code; onResult still gets
                        // the body with isok true, so callers must check the content themselves.
                        if (code!=200){
                            Toast.makeText(act,"错误代码"+code,Toast.LENGTH_LONG).show();
                        }
                        onResult(str,true);
                    }
                });
            }
        });
    }

    /**
     * Empty by default; override it to handle the result, which always arrives on the UI thread.
     */
    public void onResult(String data,boolean isok) {}

}
