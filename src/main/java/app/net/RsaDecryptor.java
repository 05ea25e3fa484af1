/*
 * Decrypts Base64 text with an RSA private key held in the class. The key is parsed from PKCS#8
 * bytes on every call. The ciphertext is split into 128-byte blocks, and each block is decrypted
 * on its own with PKCS#1 v1.5 padding. The plain bytes are appended and then read as UTF-8.
 */
package app.net;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Decrypts the server's replies, which are encrypted in 117-byte blocks with the app's public key.
 */
public class RsaDecryptor {
    public static final String TAG = RsaDecryptor.class.getSimpleName();

    /* The app's RSA-1024 private key, PKCS#8 */
    private static final String PRIVATE_KEY = "MIICdwIBADANBgkqhkiG9w0BAQEFAASCAmEwggJdAgQIJkXCNE4cOTCUTl1LzdDZD4KS8TdquUu/BFCP9djODn7VahJ3B0fXqCjW1VyU1UXtRbrgXtgQH5Z+dOIMTN59G5hKX41X7SFXzJvoD9tLyADJvuW2EJXXtLZ+NJYCUm1HgmtW2jWuz5WBUmLnPQBVdc2F3C0yY1KFALUPXg3EDrLn7isgBjFDLHFFsFSHSRty6fk2EiEjIAmP9FtGbi2o/cLCNa59vPQrf4M4k4X+0M2hkr+RgDHsNrdWtEu7geUV8PvliajA68b7TjAIe1KC1tCsVttk0SvXrytU9sNmkzUGQnpJNdU7ICEDuf1SJ+yChhYWul7bwGKiYPJL4/l2TMkTct81UwMf+dyVjQZBGSSVVgSxQ6o/CCyt+8BzvGG00E63dnGg9PTvGYX08RlS+nN02mxuAgpKZPsADJ/jBlcP28TEDRQw1bRRQDLO4trORKFPXRVf/iob5EQp5MZlSMWWAlnUs1xpSAOw5/NqstV0NOhNpoN4obXa2Ttdc50KqlkOywtMRGBVcVOZuNxG1rd9OjKQoIiuJVjJOH/aw8LNVi6+aICO0knM8+izr8pA2GPFI/DXtZFOo2+x0brh6XitBsSRUKuzaQSy4N2gjo2M8xouKZHOLLoHyu6ImixBV2fVjdCNMtRFmLBQqTZ2atOpjumRGKv36M0i4g2LgYBISqK+bxTMEHoNW3Cs/f43Ga4XPKFcVOjAFG2wHdYAHU9T5p7Hn5/Qjq+b9SlmUhJdVK8T1Bk6DToi6B0GljPiZiXUo6Yn3mlOrFvhBS2jy3vLvCAflleQ8W3=";

    /**
     * Base64 text in, UTF-8 text out; RSA-1024 decrypts in 128-byte blocks.
     */
    public static String rsaDecrypt(String content) throws Exception {
        byte[] keyBytes = Base64.decode(PRIVATE_KEY, Base64.NO_WRAP);
        // The key is rebuilt on each call; nothing is cached between calls.
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] data = Base64.decode(content, Base64.NO_WRAP);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 1024-bit RSA block is 128 bytes of ciphertext. For example, 256 input bytes give two
        // doFinal calls, at offsets 0 and 128, each yielding up to 117 plain bytes.
        for (int offset = 0; offset < data.length; offset += 128) {
            // Math.min keeps the last read inside the array; input whose length is not a multiple
            // of 128 makes doFinal throw, and so does any bad block.
            byte[] block = cipher.doFinal(data, offset, Math.min(128, data.length - offset));
            out.write(block, 0, block.length);
        }
        // All blocks are joined before decoding, so a multi-byte character split across two blocks
        // still decodes whole.
        return out.toString("UTF-8");
    }
}
