/*
 * Stand-in for the permission screen of the Kernal plate-recognition SDK (com.kernal.plateid), which
 * no registry serves: asks for the permissions, then opens the stand-in MemoryCameraActivity.
 */
package com.kernal.plateid;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class PermissionActivity extends Activity {

    public static void startActivityForResult(Activity activity, int requestCode, String camera, String[] permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra("camera", camera);
        intent.putExtra("permissions", permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void openCamera() {
        Intent intent = new Intent(this, MemoryCameraActivity.class);
        intent.putExtra("camera", Boolean.parseBoolean(getIntent().getStringExtra("camera")));
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }
}
