/*
 * Encrypts and decrypts strings with DES under one fixed key, which is rebuilt on every call.
 * Encoding turns the text into UTF-8 bytes, runs the cipher and writes Base64 without line breaks;
 * decoding runs the same steps in reverse. Checked cipher errors are rethrown unchecked as
 * IllegalStateException.
 */
package com.zaldanor.qinziparent.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（登录密码）：DES/ECB/PKCS5Padding，密钥为8字节ASCII "qzparent"，
 * 明文按UTF-8编码，密文用Base64（NO_WRAP）表示。服务端用同一密钥解密。
 */
public class DesUtils {

    private static final String KEY = "qzparent";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * 加密，返回Base64密文
     */
    public static String encode(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            // A null argument throws NullPointerException here, which the catch does not cover.
            byte[] bytes = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 解密Base64密文
     */
    public static String decode(String data) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            // Text encrypted under another key, or corrupted text, fails the padding check and
            // surfaces as IllegalStateException; invalid Base64 throws IllegalArgumentException
            // from Base64.decode instead.
            byte[] bytes = cipher.doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKey key() throws GeneralSecurityException {
        // DESKeySpec reads the first 8 bytes of the array, and the key string is exactly 8 ASCII
        // characters.
        DESKeySpec spec = new DESKeySpec(KEY.getBytes(StandardCharsets.US_ASCII));
        return SecretKeyFactory.getInstance("DES").generateSecret(spec);
    }
}
