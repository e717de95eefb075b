/*
 * Stand-in for OnHttpTransListener of the iFlytek auto-update SDK, which no registry serves: the
 * callbacks that the project's HttpTransferThread calls on its own thread.
 */
package com.iflytek.autoupdate.net.http;

public interface OnHttpTransListener {
    //0 = go on, anything else stops the transfer with that error code
    int onHeaderReceived(long contentLength, String mimeType, String url, String etag,
                         String contentDisposition, String contentLocation);

    //the first len bytes of buf are new data; 0 = go on
    int onDataReceived(byte[] buf, int len);

    //message for a non-zero result of the two calls above
    String getErrorMessage();

    void onCancel();

    void onComplete();

    void onError(int errorCode, String errorMessage);
}
