/*
 * Stand-in for the plate-recognition camera of the Kernal SDK (com.kernal.plateid), which can't be
 * had here: takes a picture through the system camera, reads the plate from the first text line
 * stored in the picture's own metadata (no recogniser runs here), posts it on EventBus as
 * ZCDLR_Aty.NumberMessage and finishes.
 */
package com.kernal.plateid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.solririx.msy.Aty.ZCDLR_Aty;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.List;

import stubs.StubCamera;

public class MemoryCameraActivity extends Activity {
    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(getCacheDir(), "plate.jpg");
        if (savedInstanceState == null) {
            picture.delete();
            StubCamera.capture(this, picture, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && picture.length() > 0) {
            try {
                List<String> lines = StubCamera.textLines(picture);
                if (lines.isEmpty()) {
                    Toast.makeText(this, "未识别到车牌", Toast.LENGTH_LONG).show();
                } else {
                    EventBus.getDefault().post(new ZCDLR_Aty.NumberMessage(lines.get(0)));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
