/*
 * Receives progress of a request body: total bytes, bytes so far and a done flag.
 */
package com.solririx.msy.Tool.Http;

public interface ProgressListener {
    void onProgress(long allByte, long currentByte, boolean done);
}
