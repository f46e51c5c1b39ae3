package com.df.sic.task.third.ccrm.utils;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.symmetric.SM4;

/**
 * SM4 ECB 模式加密工具 (密钥为 16 字节的字符串), 结果 Base64 编码
 */
public class SM4Utils {

    /**
     * 填充方式
     */
    public enum Padding {
        /** PKCS5/PKCS7 填充 */
        PKCS5
    }

    /**
     * SM4 ECB 加密
     *
     * @param data    明文 (UTF-8)
     * @param key     密钥, UTF-8 编码后须为 16 字节
     * @param padding 填充方式
     * @return Base64 编码的密文
     */
    public static String encryptBase64_ECB(String data, String key, Padding padding) {
        return new SM4(Mode.ECB, cn.hutool.crypto.Padding.PKCS5Padding, key.getBytes(CharsetUtil.CHARSET_UTF_8))
                .encryptBase64(data, CharsetUtil.CHARSET_UTF_8);
    }
}
