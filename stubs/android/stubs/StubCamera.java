/*
 * Shared by the stand-ins for the Baidu OCR SDK (com.baidu.ocr) and the Kernal plate-recognition SDK
 * (com.kernal.plateid), whose recognisers can't be had here: takes a picture through the system
 * camera into a file, and reads the text lines stored in a picture's own text metadata (PNG tEXt
 * chunks, JPEG COM segments), which these stand-ins use in place of recognition.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StubCamera {
    /** The app's FileProvider (AndroidManifest.xml). */
    private static final String AUTHORITY = "com.solririx.keshang.fileprovider";

    /** Starts the system camera writing its picture into file (in the app's files or cache dir). */
    public static void capture(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, AUTHORITY, file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The non-empty text lines of the picture's tEXt chunks (PNG) or COM segments (JPEG), UTF-8. */
    public static List<String> textLines(File file) throws IOException {
        byte[] b = readAll(file);
        StringBuilder text = new StringBuilder();
        if (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            int p = 8;
            while (p + 8 <= b.length) {
                int len = int32(b, p);
                String type = new String(b, p + 4, 4, StandardCharsets.US_ASCII);
                int data = p + 8;
                if (len < 0 || data + len > b.length || type.equals("IEND")) break;
                if (type.equals("tEXt")) {
                    int nul = data;
                    while (nul < data + len && b[nul] != 0) nul++;//跳过关键字
                    if (nul < data + len) text.append(new String(b, nul + 1, data + len - nul - 1, StandardCharsets.UTF_8)).append('\n');
                }
                p = data + len + 4;//数据后面是 CRC
            }
        } else if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8) {
            int p = 2;
            while (p + 4 <= b.length && (b[p] & 0xFF) == 0xFF) {
                int marker = b[p + 1] & 0xFF;
                if (marker == 0xD8 || marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
                    p += 2;//没有长度的标记
                    continue;
                }
                if (marker == 0xD9 || marker == 0xDA) break;//图像数据开始
                int len = ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
                if (len < 2 || p + 2 + len > b.length) break;
                if (marker == 0xFE) text.append(new String(b, p + 4, len - 2, StandardCharsets.UTF_8)).append('\n');
                p += 2 + len;
            }
        }
        List<String> lines = new ArrayList<>();
        for (String line : text.toString().split("\r?\n")) {
            if (!line.trim().isEmpty()) lines.add(line.trim());
        }
        return lines;
    }

    private static int int32(byte[] b, int p) {
        return ((b[p] & 0xFF) << 24) | ((b[p + 1] & 0xFF) << 16) | ((b[p + 2] & 0xFF) << 8) | (b[p + 3] & 0xFF);
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] b = new byte[(int) file.length()];
            int n = 0;
            while (n < b.length) {
                int r = in.read(b, n, b.length - n);
                if (r < 0) break;
                n += r;
            }
            return b;
        }
    }
}
