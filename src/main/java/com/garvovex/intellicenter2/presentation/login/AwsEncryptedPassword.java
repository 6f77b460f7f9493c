/*
 * Turns text into Base64 of a 12-byte random IV followed by AES-GCM cipher text, and back again.
 * The 128-bit key comes from the SHA-256 of a secret string: a fixed one for values stored on the
 * device, or the trimmed, lower-cased user name for the login password. Decryption returns null
 * instead of throwing for any bad input, and encryption logs and returns null on failure. A
 * separate static helper decodes the payload part of a JWT.
 */
package com.garvovex.intellicenter2.presentation.login;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import timber.log.Timber;

/**
 * Encrypts the credentials the app keeps (AES-GCM, a fresh IV each time, Base64 of IV + cipher
 * text), and the password sent at login, whose key comes from the account's e-mail so that the
 * account service can read it back.
 */
public class AwsEncryptedPassword {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * decrypt takes exactly this many leading bytes of the decoded data as the IV, so encrypt and
     * decrypt must agree on it.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final String STORAGE_SECRET = "com.garvovex.intellicenter2";

    public String encryptString(String plainText) {
        return encrypt(plainText, STORAGE_SECRET);
    }

    /**
     * Returns null for an empty or unreadable value.
     */
    public String decryptString(String encrypted) {
        return decrypt(encrypted, STORAGE_SECRET);
    }

    public String getEncryptedPassword(String username, String password, Context context) {
        return encrypt(password, username.trim().toLowerCase());
    }

    /**
     * The payload (middle part) of a JWT access token as JSON text, or "" when the token is not
     * one.
     */
    public static String decodeAccessToken(String accessToken) {
        if (accessToken == null) {
            return "";
        }
        String[] parts = accessToken.split("\\.");
        if (parts.length < 2) {
            return "";
        }
        try {
            // The URL decoder expects the '-' and '_' alphabet of JWT segments and does not
            // require '=' padding; any character outside that alphabet throws and gives "".
            return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String encrypt(String plainText, String secret) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(secret), new GCMParameterSpec(TAG_BITS, iv));
            // GCM appends the 16-byte tag, so a 3-byte value gives 19 bytes of cipher text, 31
            // bytes with the IV in front, and 44 Base64 characters.
            byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(
                    ByteBuffer.allocate(iv.length + cipherText.length).put(iv).put(cipherText).array());
        } catch (Exception e) {
            Timber.e(e, "encrypt failed");
            return null;
        }
    }

    private static String decrypt(String encrypted, String secret) {
        if (encrypted == null || encrypted.isEmpty()) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(encrypted);
            // Data no longer than the IV has no room for cipher text or tag. A wrong key, altered
            // bytes or bad Base64 throw below and also give null.
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(secret),
                    new GCMParameterSpec(TAG_BITS, Arrays.copyOfRange(data, 0, IV_LENGTH)));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(String secret) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
        // Only the first 16 of the 32 digest bytes are kept, which makes an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
