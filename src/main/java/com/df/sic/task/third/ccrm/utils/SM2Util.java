package com.df.sic.task.third.ccrm.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.encoders.Hex;

/**
 * SM2 加密工具: 用生殖核验网关的 SM2 公钥加密 (C1C3C2), 结果为十六进制
 */
public class SM2Util {

    /** 网关 SM2 公钥 (非压缩点 04||x||y) */
    private static final String PUBLIC_KEY = "04a6717da444d5812d3e25db3f08cc4c837d1715d6c2cbe8c75169b9b678835b3d"
            + "cb1abc2c817951fd8433e11896f95787feaa64810117d8f3082c131fb795f019";

    private static final ECPublicKeyParameters KEY;

    static {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN());
        KEY = new ECPublicKeyParameters(x9.getCurve().decodePoint(Hex.decode(PUBLIC_KEY)), domain);
    }

    public static String encrypt(String data) {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(KEY, new SecureRandom()));
        byte[] in = data.getBytes(StandardCharsets.UTF_8);
        try {
            return Hex.toHexString(engine.processBlock(in, 0, in.length));
        } catch (InvalidCipherTextException e) {
            throw new IllegalStateException("SM2加密失败", e);
        }
    }
}
