/*
 * Lets AES ciphertext travel as text, and aesDecrypt reverses aesEncrypt when it is given the same
 * key.
 */
package com.df.sic.task.third.ccrm.utils;

import cn.hutool.crypto.SecureUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * AES 加解密工具 (AES/ECB/PKCS5Padding, 密钥为 16 字节的字符串), 密文为每 76 字符换行的 Base64
 */
public class EncryptUtils {

    public static String aesEncrypt(String content, String key) {
        byte[] encrypted = SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).encrypt(content);
        // The MIME encoder breaks lines every 76 characters with a bare LF instead of its default
        // CRLF.
        return Base64.getMimeEncoder(76, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(encrypted);
    }

    public static String aesDecrypt(String content, String key) {
        // trim removes whitespace around the text, and the MIME decoder skips the embedded line
        // breaks.
        return SecureUtil.aes(key.getBytes(StandardCharsets.UTF_8)).decryptStr(Base64.getMimeDecoder().decode(content.trim()));
    }
}
