/*
 * Stand-in for the camera screen of the Baidu OCR SDK (com.baidu.ocr.ui.camera), which no registry
 * serves: takes the picture through the system camera into the "outputFilePath" extra's file, then
 * returns RESULT_OK, or RESULT_CANCELED when the camera gives nothing.
 */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import stubs.StubCamera;

public class CameraOcrActivity extends Activity {
    private File outputFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outputFile = new File(getIntent().getStringExtra("outputFilePath"));
        if (savedInstanceState == null) {
            outputFile.delete();
            StubCamera.capture(this, outputFile, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode == RESULT_OK && outputFile.length() > 0 ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
