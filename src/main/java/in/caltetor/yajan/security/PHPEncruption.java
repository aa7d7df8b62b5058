/*
 * Derives one AES key from the salt at construction and reuses it for every call. encode puts a
 * fresh random IV in front of the CBC cipher text and Base64-encodes both, and decode splits the
 * first 16 bytes off again as the IV. Any failure in decode becomes an empty string, while a
 * failure in encode surfaces as IllegalStateException.
 */
package in.caltetor.yajan.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text that a PHP server holding the same salt can decrypt with openssl_decrypt: AES-256-CBC, the
 * key the SHA-256 of the salt, and Base64 of a random IV followed by the cipher text.
 */
public class PHPEncruption {
    /**
     * AES's block size; the IV is one block.
     */
    static final int IV_LENGTH = 16;
    SecretKeySpec key;

    public PHPEncruption(String salt) {
        try {
            // SHA-256 gives 32 bytes, so the key is AES-256 whatever the salt's length.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(hash, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public String encode(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new IV on every call makes two encodings of the same text differ, though both
            // decode.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // copyOf takes the IV and zero-fills up to the full length, then the cipher text fills
            // from byte 16: 5 bytes of text pad to one 16-byte block, 32 bytes in all.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encode; "" for text that isn't such.
     */
    public String decode(String text) {
        try {
            // Base64.decode throws IllegalArgumentException on bad input, caught below.
            byte[] in = Base64.decode(text, Base64.DEFAULT);
            // 16 bytes or fewer hold no cipher text after the IV, as with "".
            if (in.length <= IV_LENGTH) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return "";
        }
    }
}
