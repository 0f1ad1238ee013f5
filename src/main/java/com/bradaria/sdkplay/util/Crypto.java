/*
 * Encrypts and decrypts strings with AES-128 in CBC mode under one key derived in code. Each
 * encryption draws a fresh 16-byte IV and writes it in front as hex. Decryption takes the first 16
 * decoded bytes back as the IV and the rest as cipher text.
 */
package com.bradaria.sdkplay.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC for the stored account list: hex of a random IV followed by the cipher text.
 */
public final class Crypto {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private Crypto() {
    }

    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.bradaria.sdkplay.accounts".getBytes(StandardCharsets.UTF_8));
        // The first 16 bytes of the SHA-256 digest make a 128-bit AES key, the same on every call.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String aesEncryptHex(String value) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        // For "abc", PKCS5 padding makes 16 cipher bytes, so the result is 32 hex digits of IV
        // plus 32 of cipher text, 64 in all.
        return toHex(iv) + toHex(encrypted);
    }

    public static String aesDecryptHex(String hex) throws Exception {
        byte[] data = fromHex(hex);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(data, 0, 16));
        // Text from another key, or damaged text, normally fails in doFinal with a padding error
        // that goes to the caller.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // For a Byte argument %x prints the unsigned value, so -1 becomes "ff" and every byte
            // takes exactly two digits.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static byte[] fromHex(String hex) {
        // The length halves rounding down, so an odd last digit is ignored. parseInt accepts
        // either case and throws NumberFormatException on a pair that is not hex.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
