/*
 * Stand-in for the client of the Baidu OCR cloud (com.baidu.ocr.sdk.OCR), which can't be had here.
 * Sign-in: a plain stand-in that grants a token, on a worker thread as the SDK does.
 * Recognition: no OCR can be run here, so it answers Baidu's accurate_basic JSON
 * {"log_id":..,"words_result_num":n,"words_result":[{"words":"..."},...]} built from the text lines
 * stored in the picture's own text metadata (PNG tEXt or JPEG COM), one words entry a line.
 */
package com.baidu.ocr.sdk;

import android.content.Context;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import stubs.StubCamera;

public class OCR {
    private static OCR instance;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onResult(new AccessToken(UUID.randomUUID().toString()));
            }
        }).start();
    }

    /** Recognises the picture at filePath; the JSON reply goes to listener on a worker thread. */
    public void recognizeAccurateBasic(final String filePath, final OnResultListener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(filePath);
                if (!file.isFile()) {
                    listener.onError(new OCRError(216200, "image not found: " + filePath));
                    return;
                }
                try {
                    List<String> lines = StubCamera.textLines(file);
                    JSONArray words = new JSONArray();
                    for (String line : lines) {
                        words.put(new JSONObject().put("words", line));
                    }
                    JSONObject result = new JSONObject();
                    result.put("log_id", System.currentTimeMillis());
                    result.put("words_result_num", lines.size());
                    result.put("words_result", words);
                    listener.onResult(result.toString());
                } catch (IOException | JSONException e) {
                    listener.onError(new OCRError(216201, e.toString()));
                }
            }
        }).start();
    }
}
