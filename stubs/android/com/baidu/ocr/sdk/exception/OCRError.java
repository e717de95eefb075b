/*
 * Stand-in for OCRError of the Baidu OCR SDK, which no registry serves: the error the stand-in OCR
 * client reports.
 */
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
