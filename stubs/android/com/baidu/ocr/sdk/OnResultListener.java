/*
 * Stand-in for OnResultListener of the Baidu OCR SDK, which no registry serves: the callback of the
 * stand-in OCR client.
 */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
