/*
 * Computes MD5 digests of strings and files as lowercase hex and checks a file against an expected
 * digest. Both digest paths share newDigest for the algorithm and toHex for formatting.
 */
package com.evtania.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /**
     * 字符串（UTF-8）的 MD5，32 位小写十六进制。null 按空串计算。
     */
    public static String md5(String content) {
        MessageDigest digest = newDigest();
        byte[] bytes;
        try {
            // Fixing UTF-8 makes the digest of non-ASCII text independent of device settings.
            bytes = (content == null ? "" : content).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            // The fallback uses the platform default charset.
            bytes = (content == null ? "" : content).getBytes();
        }
        return toHex(digest.digest(bytes));
    }

    /**
     * 文件的 MD5，读取失败时返回 null
     */
    private static String md5(File file) {
        // isFile also rejects directories and paths that do not exist.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so large files are hashed without being loaded whole. Only the
            // bytes actually read are fed to the digest.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 校验文件的 MD5 是否与给定摘要一致（不区分大小写）
     */
    public static boolean checkMD5(String md5, File file) {
        String fileMD5 = md5(file);
        // A null expected digest or an unreadable file gives false. The expected value is trimmed,
        // so whitespace around it is ignored.
        return md5 != null && fileMD5 != null && fileMD5.equalsIgnoreCase(md5.trim());
    }

    private static MessageDigest newDigest() {
        try {
            // Every Java platform must provide MD5, so the checked exception is rethrown unchecked
            // instead of being declared.
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        // Two hex digits per byte, so a 16-byte MD5 digest gives 32 characters.
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift removes sign extension. Byte 0xAB is -85, shifting gives -6,
            // and & 0xF leaves 10, written as 'a'. The low nibble 0xB then gives 'b'.
            builder.append(Character.forDigit((b >> 4) & 0xF, 16));
            builder.append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }
}
