/*
 * Builds one multipart POST request and sends it asynchronously with OkHttp. The reply text is
 * delivered on the thread whose looper the handler was made on. Callers set the URL, add files or
 * text fields, then call one of the two startHttp methods: one reports to a single result callback
 * with a progress listener, the other reports to a group dispatcher under this object's tag. Both
 * treat any HTTP answer as success and a transport failure as failure, and both drop replies whose
 * JSON errorCode is -4.
 */
package com.solririx.msy.Tool.Http;

import android.os.Handler;
import android.util.Log;

import com.solririx.msy.Tool.Http.CallBack.HttpResultCallBack;
import com.solririx.msy.Tool.Http.Dispatch.HttpGroupDispatch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpFilesInterface {
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * this object; callbacks run there rather than on OkHttp's worker thread.
     */
    private Handler handler = new Handler();
    private String url;
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)// 设置连接超时时间
            .readTimeout(20, TimeUnit.SECONDS)// 设置读取超时时间
            .build();
    /**
     * Shared by every add call and both startHttp methods, so parts accumulate and a second start
     * sends the same parts again plus any added since.
     */
    private MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
    /**
     * Used only by the group form of startHttp, to tell the dispatcher which entry replied.
     */
    private String Tag;

    public void setTag(String tag) {
        Tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addFile(File file){
        String fileType = getMimeType(file.getName());
        // Every file goes under the same part name, fileList, with its own filename and a type
        // guessed from that name.
        builder.addFormDataPart("fileList" , file.getName() , RequestBody.create(MediaType.parse(fileType) , file));
    }
    public void add(String key,String value){
        builder.addFormDataPart(key,value);
    }

    public void startHttp(final  HttpResultCallBack result, ProgressListener progressListener){
        Request.Builder request = new Request.Builder();
        request.url(url)
                .post(new ProgressRequestBody(builder.build(), progressListener)
                );
        // enqueue returns at once; one of the two Callback methods later runs on an OkHttp thread.
        Call call = okHttpClient.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // The failure text passed on is the full stack trace; it stays empty if writing
                // the trace fails.
                String message = "";
                try {
                    message = getExceptionStackTrace(e);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                final String finalMessage = message;

                if(result == null){
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(finalMessage,false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(result == null){
                    // With no listener the body is never read, so the response is closed here to
                    // release the connection.
                    response.close();
                    return;
                }

                // Read here on the network thread because string() consumes the body, leaving only
                // the final String to be posted.
                final String body = response.body().string();
                int code = response.code();
                Log.d("url:",url);
                Log.d("body:",body);
                Log.d("code:",String.valueOf(code));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A body whose errorCode is -4 means the callback never runs; a non-JSON
                        // body, or one without errorCode, throws and falls through to success. The
                        // status code is only logged, so a 500 with a body is still reported as
                        // success.
                        try {
                            JSONObject json = new JSONObject(body);
                            int errorCode = json.getInt("errorCode");
                            if (errorCode == -4) {
                                return;
                            }
                        }catch (JSONException e){
                            //不是JSON或错误代码不存在时会跑到这里
                        }

                        result.onResult(body,true);
                    }
                });
            }
        });
    }

    /**
     * Same flow as the other startHttp, but with no progress listener, and it reports through
     * dispatch with this object's tag.
     */
    public void startHttp(final HttpGroupDispatch result) {
        Request.Builder request = new Request.Builder();
        request.url(url)
                .post(new ProgressRequestBody(builder.build(), null)
                );
        Call call = okHttpClient.newCall(request.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String message = "";
                try {
                    message = getExceptionStackTrace(e);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                final String finalMessage = message;

                if (result == null) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.dispatch(false, Tag, finalMessage);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (result == null) {
                    response.close();
                    return;
                }

                final String body = response.body().string();
                int code = response.code();
                Log.d("url:", url);
                Log.d("body:", body);
                Log.d("code:", String.valueOf(code));

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            int errorCode = json.getInt("errorCode");
                            // When this return is taken, dispatch is never called, so the entry
                            // stays unfinished and HttpFileGroup never reaches its final
                            // callbacks.
                            if (errorCode == -4){
                                return;
                            }
                        }catch (JSONException e){
                            //不是JSON或错误代码不存在时会跑到这里
                        }

                        result.dispatch(true, Tag, body);
                    }
                });
            }
        });
    }

    //根据文件获得MIME类型
    private static String getMimeType (String filename){
        // Looks the type up by file name in the JDK's name-to-type table and falls back to
        // application/octet-stream when the table has no entry.
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String contentType = filenameMap.getContentTypeFor(filename);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }

        return contentType;
    }

    public String getExceptionStackTrace(Throwable e) throws IOException {
        // Null input gives null instead of text.
        if (e == null) return null;
        ByteArrayOutputStream baos = null;
        PrintStream printStream = null;

        try {
            baos = new ByteArrayOutputStream();
            printStream = new PrintStream(baos);
            // The trace is printed into an in-memory buffer and turned into a String with the
            // platform's default charset.
            e.printStackTrace(printStream);
            return baos.toString();
        } finally {
            printStream.close();
            baos.close();
        }
    }
}
