/*
 * Sends a form POST to the verification-code endpoint and delivers the reply on the main thread.
 * Callers set the fields with setSendmsg, call startHttp and override onResult. OkHttp finishes
 * the call on its own thread. Failures and non-2xx responses both become the string "false" before
 * being posted through the main-looper Handler.
 */
package com.solririx.msy.Tool;

import android.os.Handler;
import android.os.Looper;

import com.solririx.msy.Config;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取验证码的表单请求: setSendmsg 给出表单字段, startHttp 发出 POST,
 * 结果在主线程交给 onResult, 失败时为 "false"
 */
public class HttpInterface {
    //调用者不设地址, 验证码接口
    private String url = Config.SERVER_ADDRESS + "/getVerification";
    private Map<String, String> sendmsg;
    /**
     * Bound to the main looper so onResult runs on the UI thread, whichever thread completed the
     * call.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    public void setSendmsg(Map<String, String> sendmsg) {
        this.sendmsg = sendmsg;
    }

    public void startHttp() {
        FormBody.Builder formbody = new FormBody.Builder();
        // A null map sends an empty form instead of failing.
        if (sendmsg != null) {
            for (Map.Entry<String, String> item : sendmsg.entrySet()) {
                formbody.add(item.getKey(), item.getValue());
            }
        }
        Request request = new Request.Builder().url(url).post(formbody.build()).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                post("false");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check, so an error reply's text is consumed
                // and then replaced with "false".
                String body = response.body().string();
                post(response.isSuccessful() ? body : "false");
            }
        });
    }

    private void post(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onResult(data);
            }
        });
    }

    protected void onResult(String data) {
    }
}
