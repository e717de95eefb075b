/*
 * Part of the stand-in for the iFlytek auto-update SDK, which no registry serves: drives the
 * project's own HttpTransferThread (package-private, so this class lives in its package) for a
 * GET whose body is written to a stream. Used by the IFlytekUpdate stand-in.
 */
package com.iflytek.autoupdate.net.http;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

public final class HttpTransfer implements OnHttpTransListener {
    //I/O error code, as HttpTransferThread uses for its own read errors
    private static final int ERROR_IO = 20102;

    /** Called once on the transfer thread: errorCode 0 = the whole body was written. */
    public interface Callback {
        void onDone(int errorCode, String errorMessage);
    }

    private final OutputStream out;
    private final Callback callback;
    private String errorMessage;

    private HttpTransfer(OutputStream out, Callback callback) {
        this.out = out;
        this.callback = callback;
    }

    public static void download(Context context, String url, OutputStream out, Callback callback) {
        new HttpTransferThread(context, new HttpTransfer(out, callback)).startDownload(url, 0, null, 8192);
    }

    @Override
    public int onHeaderReceived(long contentLength, String mimeType, String url, String etag,
                                String contentDisposition, String contentLocation) {
        return 0;
    }

    @Override
    public int onDataReceived(byte[] buf, int len) {
        try {
            out.write(buf, 0, len);
            return 0;
        } catch (IOException e) {
            errorMessage = e.getMessage();
            return ERROR_IO;
        }
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onCancel() {
        finish(-1, "canceled");
    }

    @Override
    public void onComplete() {
        finish(0, null);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        finish(errorCode, errorMessage);
    }

    private void finish(int errorCode, String message) {
        try {
            out.close();
        } catch (IOException e) {
            if (errorCode == 0) {
                errorCode = ERROR_IO;
                message = e.getMessage();
            }
        }
        callback.onDone(errorCode, message);
    }
}
