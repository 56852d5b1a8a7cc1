/*
 * Wraps the JCA Cipher API for DES: single DES in CBC mode with PKCS5 padding, returned as raw
 * bytes or hex, and a triple-DES ECB form returned as hex. It also supplies the upper-case hex
 * encoding both use and its inverse. Keys and IVs arrive as strings and are turned into their
 * UTF-8 bytes.
 */
package com.dalneno.corelib.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** DES as the servers use it: resource URLs in CBC mode, request values in two-key triple DES. */
public class DesUtils {

    public static final String KEY_DES = "vpdeskey";
    public static final String IV_DES = "vpdes_iv";
    public static final String KEY_ALT_A = "vpaltkey";
    public static final String KEY_ALT_B = "vpalt2nd";

    private static byte[] cbc(int mode, String key, String iv, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // The IV must be 8 bytes, the DES block size, or init throws; a new Cipher is made on
        // every call, so no cipher state is shared between calls.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    public static byte[] encryptCbc(String key, String iv, byte[] data) throws GeneralSecurityException {
        return cbc(Cipher.ENCRYPT_MODE, key, iv, data);
    }

    public static byte[] decryptCbc(String key, String iv, byte[] data) throws GeneralSecurityException {
        return cbc(Cipher.DECRYPT_MODE, key, iv, data);
    }

    public static String encryptCbcHex(String key, String iv, byte[] data) throws GeneralSecurityException {
        return bytesToHex(encryptCbc(key, iv, data));
    }

    /** Triple DES (encrypt, decrypt, encrypt) with the keys a, b, a, in ECB mode, as hex. */
    public static String encryptEcbHex(String keyA, String keyB, byte[] data) throws GeneralSecurityException {
        // Two 8-byte keys give a 24-byte key in the order a, b, a.
        byte[] key = (keyA + keyB + keyA).getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DESede"));
        return bytesToHex(cipher.doFinal(data));
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xf undoes sign extension: byte 0xA3 is -93, and its high nibble (b >>
            // 4) & 0xf is still 10, so the pair is "a3".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        // forDigit yields lower-case letters, so the result is upper-cased, turning "a3" into
        // "A3".
        return sb.toString().toUpperCase();
    }

    public static byte[] hexToBytes(String hex) {
        String text = hex.trim();
        // Surrounding whitespace is trimmed first; an odd length such as "ABC" cannot split into
        // pairs.
        if (text.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[text.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(text.charAt(2 * i), 16), lo = Character.digit(text.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("not hex: " + text);
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
