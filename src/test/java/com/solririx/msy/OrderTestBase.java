package com.solririx.msy;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.solririx.msy.Aty.ZCDLR_Aty;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the loading- and dispatch-order tests share: the signed-in user, the camera, attachments. */
public abstract class OrderTestBase extends AppTestBase {
    protected static final String[] CAMERA = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void signedInAtTheNorthYard() {
        signIn();
    }

    /** Port of the stand-in server, which goOffline stops. */
    protected int port;

    /** The entry screen was opened online once (its choice lists are kept), then the server went down and the login was offline. */
    protected void goOffline() throws Exception {
        ZCDLR_Aty lr = open(ZCDLR_Aty.class);
        fill(lr);
        pick(lr, R.id.cdmc, 1);
        port = Integer.parseInt(server.address().replaceAll(".*:", ""));
        server.stop();
        Config.OFFLINE_LOGIN = true;
    }

    /** Fills what the entry screen requires: supplier, coal type, receiving unit, car type, plate 晋KA8866, weight. */
    protected static void fill(ZCDLR_Aty lr) throws Exception {
        pick(lr, R.id.xzgys, 2);
        pick(lr, R.id.mzmc, 2);
        pick(lr, R.id.shdw, 1);
        pick(lr, R.id.cllx, 2);
        pick(lr, R.id.ch1, 2);
        pick(lr, R.id.ch2, 3);
        type(lr, R.id.ch3, "a8866");
        type(lr, R.id.yfjz, "36.5");
    }

    /** The user comes back to a screen that stayed open below another one. */
    protected static void back(Activity a) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps 附件 and one button of its dialog (拍照 positive, 相册 negative). */
    protected static void attach(Activity a, int button) {
        click(a, R.id.selectFile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the system camera: writes a picture holding the text lines into EXTRA_OUTPUT and answers RESULT_OK. */
    protected static void shoot(Activity caller, String... lines) throws Exception {
        Intent capture = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);//content://<authority>/<files|cache>/<name>
        String root = output.getPathSegments().get(0);
        File file = new File("cache".equals(root) ? caller.getCacheDir() : caller.getFilesDir(), output.getPath().substring(root.length() + 2));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(lines));
        }
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 1x1 grey PNG whose tEXt chunks hold the lines. */
    protected static byte[] png(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(1).putInt(1).put((byte) 8).array());
        for (String line : lines) {
            chunk(out, "tEXt", ("Comment\0" + line).getBytes(StandardCharsets.UTF_8));
        }
        Deflater deflater = new Deflater();
        deflater.setInput(new byte[]{0, (byte) 0x80});
        deflater.finish();
        byte[] pixels = new byte[64];
        int length = deflater.deflate(pixels);
        chunk(out, "IDAT", Arrays.copyOf(pixels, length));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] head = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(head);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(head);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** How many attachment items of the screen carry their uploaded file's id. */
    protected static int uploaded(Activity a) {
        ViewGroup files = (ViewGroup) a.findViewById(R.id.fileLayout);
        int tagged = 0;
        for (int i = 0; i < files.getChildCount(); i++) {
            tagged += files.getChildAt(i).getTag() instanceof String ? 1 : 0;
        }
        return tagged;
    }
}
