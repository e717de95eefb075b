/*
 * Camera capture helper. openCapture creates an empty jpg in the app's files directory, keeps it
 * in a static field, and gives the camera a FileProvider content Uri with read and write grants.
 * getFilepath later returns that same file as a file Uri.
 */
package com.solririx.msy.Tool.Capture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * 拍照: 在应用的文件目录建一个新的 jpg 文件, 让系统相机拍到这个文件里, 拍完用 getFilepath() 取回
 */
public class CaptureUtils {
    private static File file;//最近一次拍照的文件

    public static void openCapture(Activity activity, String authority, int requestCode) {
        // Each call replaces the remembered file, so getFilepath only ever reflects the latest
        // capture; the millisecond timestamp keeps names apart.
        file = new File(activity.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            // A failed create is only printed; the camera intent is still sent for the same file.
            e.printStackTrace();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, authority, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static Uri getFilepath() {
        return file == null ? null : Uri.fromFile(file);
    }
}
