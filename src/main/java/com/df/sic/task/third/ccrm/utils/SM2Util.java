package com.df.sic.task.third.ccrm.utils;

import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;

/**
 * SM2 加密工具: 用生殖核验网关的 SM2 公钥加密 (C1C3C2), 结果为十六进制
 */
public class SM2Util {

    /** 网关 SM2 公钥 (非压缩点 04||x||y) */
    private static final String PUBLIC_KEY = "04a6717da444d5812d3e25db3f08cc4c837d1715d6c2cbe8c75169b9b678835b3d"
            + "cb1abc2c817951fd8433e11896f95787feaa64810117d8f3082c131fb795f019";

    public static String encrypt(String data) {
        return new SM2(null, PUBLIC_KEY).encryptHex(data, KeyType.PublicKey);
    }
}
