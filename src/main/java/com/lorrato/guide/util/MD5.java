package com.lorrato.guide.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request signatures: the MD5 hex digest of the signed values followed by the secret.
 */
public class MD5 {

    public static String getSignature(String time, String secret) throws IOException {
        return md5(time + secret);
    }

    /**
     * Signs the values of the map in the order of their keys; a null value counts as empty.
     */
    public static String getSignatureByValue(Map<String, String> params, String secret) throws IOException {
        StringBuilder builder = new StringBuilder();
        for (String value : new TreeMap<>(params).values()) {
            builder.append(value == null ? "" : value);
        }
        return md5(builder.append(secret).toString());
    }

    private static String md5(String text) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
