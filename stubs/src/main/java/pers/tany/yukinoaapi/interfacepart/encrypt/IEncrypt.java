/* Stand-in for YukiNoaAPI's text encryption (not the real library): Base64 of the text XORed with the key. */
package pers.tany.yukinoaapi.interfacepart.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public interface IEncrypt {
    static String encrypt(String text, String key) {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key));
    }

    /** Throws IllegalArgumentException for text that is not Base64. */
    static String decrypt(String data, String key) {
        return new String(xor(Base64.getDecoder().decode(data), key), StandardCharsets.UTF_8);
    }

    static byte[] xor(byte[] bytes, String key) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= k[i % k.length];
        }
        return bytes;
    }
}
