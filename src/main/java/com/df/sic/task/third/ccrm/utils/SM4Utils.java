package com.df.sic.task.third.ccrm.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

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
    public static String encryptBase64_ECB(String data, String key, Padding padding) throws InvalidCipherTextException {
        BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine(), new PKCS7Padding());
        cipher.init(true, new KeyParameter(key.getBytes(StandardCharsets.UTF_8)));
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int len = cipher.processBytes(in, 0, in.length, out, 0);
        len += cipher.doFinal(out, len);
        byte[] result = new byte[len];
        System.arraycopy(out, 0, result, 0, len);
        return Base64.getEncoder().encodeToString(result);
    }
}
