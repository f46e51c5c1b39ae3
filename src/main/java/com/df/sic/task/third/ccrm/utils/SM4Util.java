/*
 * Encrypts and decrypts strings with SM4 in CBC mode and ISO10126 padding. The caller's key is
 * used as UTF-8 bytes and the initialization vector is a fixed literal, so decrypt only reverses
 * encrypt when given the same key. Ciphertext is passed around as Base64 text.
 */
package com.df.sic.task.third.ccrm.utils;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sm4加解密工具类
 */
public class SM4Util {
    private static final Logger log = LoggerFactory.getLogger(SM4Util.class);

    /**
     * <p>sm4加密（CBC模式），结果为Base64编码</p>
     */
    public static String encrypt(String data, String key) {
        String cipherTxt = "";
        // The key string must encode to a valid SM4 key length in UTF-8. Unlike decrypt, errors
        // here propagate to the caller.
        SymmetricCrypto sm4 = new SM4(Mode.CBC, Padding.ISO10126Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8), "gdh2023123456789".getBytes(CharsetUtil.CHARSET_UTF_8));
        byte[] encrypHex = sm4.encrypt(data);
        cipherTxt = Base64.encode(encrypHex);
        return cipherTxt;
    }

    /**
     * <p>sm4解密Base64编码的密文，失败时返回空字符串</p>
     */
    public static String decrypt(String data, String key) {
        String plainTxt = "";
        // Bad Base64, a wrong key or bad padding are only logged, and the method returns an empty
        // string, so failure looks the same as an empty plaintext.
        try {
            SymmetricCrypto sm4 = new SM4(Mode.CBC, Padding.ISO10126Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8), "gdh2023123456789".getBytes(CharsetUtil.CHARSET_UTF_8));
            byte[] cipherHex = Base64.decode(data);
            plainTxt = sm4.decryptStr(cipherHex, CharsetUtil.CHARSET_UTF_8);
        } catch (Exception e) {
            log.info("SM4解密错误,原因：{}", e.getMessage(), e);
        }
        return plainTxt;
    }
}
