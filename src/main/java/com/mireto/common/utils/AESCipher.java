/*
 * Turns strings into Base64 ciphertext and back. Each call builds a new Cipher through
 * cipher(mode), so calls share no cipher state and can run on any thread; only the constant key
 * and iv bytes are shared.
 */
package com.mireto.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password encoding the server expects: AES/CBC/PKCS5Padding with the project's fixed key and
 * iv, carried as Base64 text.
 */
public class AESCipher {
    /**
     * Both constants are 16 bytes, so the key gives AES-128 and the iv matches the AES block size.
     */
    private static final byte[] KEY = "mireto.edu.2018!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "0102030405060708".getBytes(StandardCharsets.UTF_8);

    public static String aesEncryptString(String content) throws Exception {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String aesDecryptString(String content) throws Exception {
        // Decoding with the same NO_WRAP flag reverses aesEncryptString; text it did not produce
        // can make the decode or the padding check throw to the caller.
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
