/*
 * Encrypts and decrypts saved passwords with an AES-GCM key kept under a fixed alias in the
 * Android Keystore and created on first use. The stored form is Base64 of a 12-byte IV followed by
 * the ciphertext with its tag. Both directions return an empty string on any failure rather than
 * throwing, so callers treat empty as nothing saved.
 */
package com.m3839.sdk.review;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.m3839.sdk.common.util.PreferencesUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 记住的账号，密码以 Android Keystore 中的密钥加密后保存
 */
public class SharedPrefsProvider {
    public static final String KEY_STORE = "AndroidKeyStore";
    public static final String KEY_ALIAS = "hykb_review_password";
    public static final String TRANSFORMATION = "AES/GCM/NoPadding";
    public static final int IV_LENGTH = 12;

    public static SharedPreferences getPreferences(Context context) {
        return PreferencesUtils.getPreferences(context);
    }

    public static String encrypt(String password) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // No IV is passed, so a fresh random one is generated for each encryption and must be
            // read back with getIV.
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            byte[] encrypted = cipher.doFinal(password.getBytes(StandardCharsets.UTF_8));
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            // The IV is stored in front of the ciphertext because decrypt needs it; a 12-byte GCM
            // IV fills exactly IV_LENGTH bytes.
            System.arraycopy(cipher.getIV(), 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the value on one line, with no newlines inserted.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return 解不开（没有保存或密钥已失效）时返回空串
     */
    public static String decrypt(String saved) {
        try {
            // A null or malformed value throws inside the try and yields an empty string.
            byte[] data = Base64.decode(saved, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // 128-bit tag length, matching the tag that doFinal appended during encryption.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            // The tag check fails if the data was altered or made with another key, and the catch
            // turns that into an empty string.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static SecretKey getKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
        // The keystore must be loaded before use; it takes no stream or password.
        keyStore.load(null);
        // Reusing the existing key keeps values saved earlier decryptable.
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        }
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
        // The key is limited to GCM without padding, matching TRANSFORMATION.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
