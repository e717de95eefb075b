/*
 * Builds one DES encrypting cipher from a string key in the constructor and reuses it on every
 * encrypt call. Each call turns UTF-8 text into unwrapped Base64.
 */
package utills;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 接口 data 字段的加密: DES/CBC/PKCS5Padding, 密钥的前 8 个字节兼作 IV, 输出 Base64 文本
 */
public class DESUtil {
    private final Cipher cipher;

    public DESUtil(String key) throws Exception {
        // DESKeySpec takes the first 8 key bytes and throws if the key has fewer than 8 UTF-8
        // bytes.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes, 0, 8));
    }

    public String encrypt(String data) throws Exception {
        // doFinal resets the cipher to its initialised state, so each call is independent and
        // equal inputs give equal outputs.
        return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
