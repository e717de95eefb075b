/*
 * Stand-in for IFlytekUpdate of the iFlytek auto-update SDK, which no registry serves. forceUpdate
 * asks an update service for the newest version: GET on the URL given by the application's
 * manifest meta-data "IFLYTEK_UPDATE_URL", answered with JSON
 * {"versionCode":"2","versionName":"1.1","updateInfo":"...","downloadUrl":"http://..."}.
 * showUpdateInfo offers that version in a dialog, downloads the file and hands it to the package
 * installer. Both transfers run through the project's HttpTransferThread (via HttpTransfer).
 * The display parameters (update_wifi, update_icon, update_style) are accepted and ignored: the
 * stand-in always checks on any network and always shows a dialog.
 */
package com.iflytek.autoupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.iflytek.autoupdate.net.http.HttpTransfer;
import com.iflytek.autoupdate.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class IFlytekUpdate {
    private static final String TAG = "IFlytekUpdate";
    private static final String META_UPDATE_URL = "IFLYTEK_UPDATE_URL";
    private static final String FILE_PROVIDER = "com.solririx.keshang.fileprovider";
    //no update URL in the manifest, or a reply that is not the expected JSON
    private static final int ERROR_NO_URL = 20001;
    private static final int ERROR_BAD_REPLY = 20002;

    private static IFlytekUpdate instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debug;

    private IFlytekUpdate() {
    }

    public static synchronized IFlytekUpdate getInstance(Context context) {
        if (instance == null) {
            instance = new IFlytekUpdate();
        }
        return instance;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    //display options of the SDK; see the note at the top
    public void setParameter(String key, String value) {
    }

    public void forceUpdate(Context context, final IFlytekUpdateListener listener) {
        String url = updateUrl(context);
        if (url == null) {
            deliver(listener, ERROR_NO_URL, new UpdateInfo(null, null, null, null));
            return;
        }
        final ByteArrayOutputStream reply = new ByteArrayOutputStream();
        HttpTransfer.download(context.getApplicationContext(), url, reply, new HttpTransfer.Callback() {
            @Override
            public void onDone(int errorCode, String errorMessage) {
                if (errorCode != 0) {
                    log("check failed: " + errorCode + " " + errorMessage);
                    deliver(listener, errorCode, new UpdateInfo(null, null, null, null));
                    return;
                }
                String text = new String(reply.toByteArray(), Charset.forName("UTF-8"));
                log("check reply: " + text);
                try {
                    JSONObject json = new JSONObject(text);
                    deliver(listener, 0, new UpdateInfo(json.getString("versionCode"), json.optString("versionName"),
                            json.optString("updateInfo"), json.optString("downloadUrl")));
                } catch (JSONException e) {
                    deliver(listener, ERROR_BAD_REPLY, new UpdateInfo(null, null, null, null));
                }
            }
        });
    }

    public void showUpdateInfo(final Context context, final UpdateInfo info) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + info.getUpdateVersion())
                .setMessage(info.getUpdateDetail())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download(context.getApplicationContext(), info.getDownloadUrl());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //下载安装包, 完成后交给系统安装程序
    private void download(final Context context, String url) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        final File apk = new File(dir, "update.apk");
        FileOutputStream out;
        try {
            out = new FileOutputStream(apk);
        } catch (IOException e) {
            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(context, "正在下载新版本", Toast.LENGTH_SHORT).show();
        HttpTransfer.download(context, url, out, new HttpTransfer.Callback() {
            @Override
            public void onDone(final int errorCode, String errorMessage) {
                log("download finished: " + errorCode + " " + errorMessage);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errorCode != 0) {
                            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER, apk);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    private String updateUrl(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = app.metaData;
            return meta == null ? null : meta.getString(META_UPDATE_URL);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void deliver(final IFlytekUpdateListener listener, final int errorcode, final UpdateInfo info) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(errorcode, info);
            }
        });
    }

    private void log(String msg) {
        if (debug) {
            LogUtil.d(TAG, msg);
        }
    }
}
