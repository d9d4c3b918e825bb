/*
 * Encrypts and decrypts the data field exchanged with the server, building a fresh cipher from
 * GameState.appKey on each call. appKey must therefore be set before first use, and a change to it
 * takes effect on the next call. encrypt throws on failure, while decrypt logs the error and
 * returns null.
 */
package app.core.com;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the requests' and replies' data field: AES/ECB/PKCS5Padding with the 16 bytes
 * of MD5(GameState.appKey) as key, as Base64 without line breaks.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private static Cipher cipher(int mode) throws Exception {
        // MD5 always yields 16 bytes, which selects AES-128.
        byte[] key = MessageDigest.getInstance("MD5").digest(GameState.appKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String encrypt(String text) {
        try {
            // The plaintext is padded to whole 16-byte blocks, so a 20-byte input gives 32 bytes
            // before Base64.
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("加密失败", e);
        }
    }

    /**
     * Returns null for null or for text that is not this key's encoding.
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            // A bad Base64 string or a padding error from the wrong key both land in the catch
            // below.
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("解密失败:" + e.toString());
            return null;
        }
    }
}
