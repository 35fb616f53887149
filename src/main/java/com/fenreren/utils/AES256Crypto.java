package com.fenreren.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 in CBC mode with PKCS5 padding: the key's UTF-8 bytes, zero-padded to 32 bytes, with its
 * first 16 bytes as the IV; the result is Base64 without line breaks.
 */
public class AES256Crypto
{
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private SecretKeySpec keySpec;
    private IvParameterSpec ivSpec;

    public AES256Crypto(String key)
    {
        // A longer key is cut to 32 bytes and a shorter one is zero-padded. A null key throws
        // NullPointerException.
        byte[] keyBytes = Arrays.copyOf(key.getBytes(UTF8), 32);
        keySpec = new SecretKeySpec(keyBytes, "AES");
        // The IV is the first 16 bytes of that padded key, so one key always uses the same IV.
        ivSpec = new IvParameterSpec(keyBytes, 0, 16);
    }

    public String encrypt(String str) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(cipher.doFinal(str.getBytes(UTF8)), Base64.NO_WRAP);
    }
}
