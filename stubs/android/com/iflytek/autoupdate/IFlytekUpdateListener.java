/*
 * Stand-in for IFlytekUpdateListener of the iFlytek auto-update SDK, which no registry serves:
 * the result of a version check (errorcode 0 = the update service answered), on the main thread.
 */
package com.iflytek.autoupdate;

public interface IFlytekUpdateListener {
    void onResult(int errorcode, UpdateInfo result);
}
