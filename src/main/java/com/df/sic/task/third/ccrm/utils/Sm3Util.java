/*
 * Computes a keyed SM3 message authentication code over the given bytes with Hutool and returns it
 * as hex.
 */
package com.df.sic.task.third.ccrm.utils;

import cn.hutool.crypto.SmUtil;

/**
 * SM3 摘要工具
 */
public class Sm3Util {

    /**
     * HMAC-SM3, 结果为小写十六进制
     */
    public static String hmacSm3Hex(byte[] data, byte[] key) {
        return SmUtil.hmacSm3(key).digestHex(data);
    }
}
