package com.belmevel.spamresponse.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the spam report text kept in SMS_SPAM_SEND_DIR. The key is made once and kept in the
 * preferences, so a file written offline still decrypts later. The output is one line of Base64
 * (random IV followed by the cipher text), which FileHelper.readDataFromFile reads back whole.
 */
public class AESHelper {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encryptSpamReportFormat(Context context, String plainText) throws GeneralSecurityException {
        // A fresh IV on every call, so equal texts give different output.
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(context), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        // Output layout: the 16-byte IV, then the cipher text. For example, 20 bytes of text pad
        // to 32 bytes of cipher text; with the IV that is 48 bytes, or 64 Base64 characters.
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    /**
     * Throws when the text is no output of encryptSpamReportFormat with this app's key, for
     * example an empty string from a missing file.
     */
    public static String decryptSpamReportFormat(Context context, String encryptedText) throws GeneralSecurityException {
        // The first 16 bytes are the IV and the rest is the cipher text, in the layout
        // encryptSpamReportFormat writes.
        byte[] input = Base64.decode(encryptedText, Base64.NO_WRAP);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, getKey(context), new IvParameterSpec(input, 0, IV_LENGTH));
        byte[] decrypted = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

    /**
     * Synchronized so that two threads reporting at the first use cannot make two keys.
     */
    private static synchronized SecretKey getKey(Context context) throws GeneralSecurityException {
        // Clearing this preference makes a new key on the next call. Files encrypted before then
        // no longer decrypt.
        String storedKey = SharedPreferenceHelper.getSharedPreferenceString(context, "AES_KEY", "");
        if (storedKey.isEmpty()) {
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
            // A 256-bit key is 32 bytes, which is stored as 44 Base64 characters.
            keyGenerator.init(256);
            storedKey = Base64.encodeToString(keyGenerator.generateKey().getEncoded(), Base64.NO_WRAP);
            SharedPreferenceHelper.setSharedPreferenceString(context, "AES_KEY", storedKey);
        }
        return new SecretKeySpec(Base64.decode(storedKey, Base64.NO_WRAP), "AES");
    }
}
