/*
 * Wraps the OCR SDK's accurate basic recognition: recAccurateBasic passes an image file to it, and
 * both outcomes reach the listener as a JSON string. Success delivers the SDK's result string
 * unchanged; failure builds an object with error_code and error_msg. deliver posts the callback
 * through a main-looper handler, so the listener runs on the main thread and may update views
 * whatever thread the SDK calls back on.
 */
package com.solririx.msy.Aty;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.google.gson.JsonObject;

/**
 * 百度文字识别(高精度): 把图片交给 OCR, 在主线程把结果 JSON 交给 listener
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recAccurateBasic(Context ctx, String filePath, final ServiceListener listener) {
        // Bound to the main looper explicitly, so this works even when recAccurateBasic is called
        // from a background thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        OCR.getInstance(ctx).recognizeAccurateBasic(filePath, new OnResultListener<String>() {
            @Override
            public void onResult(String result) {
                deliver(handler, listener, result);
            }

            @Override
            public void onError(OCRError error) {
                //出错时也交 JSON(百度的错误格式), 里面没有 words_result
                JsonObject json = new JsonObject();
                json.addProperty("error_code", error.getErrorCode());
                json.addProperty("error_msg", error.getMessage());
                deliver(handler, listener, json.toString());
            }
        });
    }

    private static void deliver(Handler handler, final ServiceListener listener, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(result);
            }
        });
    }
}
