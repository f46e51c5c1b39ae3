package com.df.sic.task.third.ccrm.utils;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM3 摘要工具
 */
public class Sm3Util {

    /**
     * HMAC-SM3, 结果为小写十六进制
     */
    public static String hmacSm3Hex(byte[] data, byte[] key) {
        HMac mac = new HMac(new SM3Digest());
        mac.init(new KeyParameter(key));
        mac.update(data, 0, data.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);
        return Hex.toHexString(result);
    }
}
