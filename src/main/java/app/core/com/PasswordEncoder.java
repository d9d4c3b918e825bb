/*
 * Hashes text with MD5 and returns the digest as lowercase hex.
 */
package app.core.com;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncoder {
    /**
     * MD5 of the UTF-8 text as 32 lowercase hex digits.
     */
    public static String encode(String pwd) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pwd.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x on a byte gives two digits, padding small values and printing negatives in
                // unsigned form: byte 10 becomes 0a and byte -1 becomes ff, so 16 digest bytes
                // give 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is rethrown unchecked instead
            // of being declared.
            throw new IllegalStateException(e);
        }
    }
}
