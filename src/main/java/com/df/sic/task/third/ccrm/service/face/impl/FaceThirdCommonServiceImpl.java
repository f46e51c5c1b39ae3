/*
 * Calls the face-verification vendor's HTTP endpoints for device management and person
 * verification. Each call serialises its DTO to JSON with fastjson and SM4-ECB encrypts it with
 * the app secret through SM4Utils. It wraps the result in a {"data": ...} body and posts it with
 * headers from getHeadMap, whose HMAC-SM3 signature uses that same secret. A reply is returned
 * only when its code is 200; any other code, or a blank reply, raises BusinessException. The bean
 * is registered only when FaceThirdCommonCondition matches.
 */
package com.df.sic.task.third.ccrm.service.face.impl;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.condition.FaceThirdCommonCondition;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.DeviceDTO;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.FaceVerificationResponse;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.PersonVerificationDTO;
import com.df.sic.task.third.ccrm.service.face.FaceThirdService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.sic.task.third.ccrm.utils.SM4Utils;
import com.df.sic.task.third.ccrm.utils.Sm3Util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 说明:对接人脸供应商 公用版本
 * </p>
 */
@Service
@Conditional(value = FaceThirdCommonCondition.class)
public class FaceThirdCommonServiceImpl implements FaceThirdService {

    private static final Logger log = LoggerFactory.getLogger(FaceThirdCommonServiceImpl.class);

    /**
     * Each endpoint and credential defaults to an empty string when its property is absent, so a
     * missing setting does not stop startup.
     */
    @Value("${dfinfo.face.deviceUrl:}")
    private String faceDeviceUrl;

    @Value("${dfinfo.face.faceVerificationUrl:}")
    private String faceVerificationUrl;

    @Value("${dfinfo.face.appId:}")
    private String faceAppId;

    /**
     * Serves as the SM4 key for request bodies and also as the HMAC-SM3 key for the header
     * signature.
     */
    @Value("${dfinfo.face.appSercert:}")
    private String faceAppSercert;

    @Value("${dfinfo.face.token:}")
    private String faceToken;

    @Override
    public FaceVerificationResponse device(DeviceDTO dto) {
        log.info("请求人脸设备信息管理接口^res:{}", JSON.toJSONString(dto));

        Map<String, String> headMap = getHeadMap();

        // Stays empty if encryption throws, because the exception is only logged and the POST
        // below still runs with this body.
        String reqParam = "";
        String ecbToHexString = null;
        try {
            String jsonString = JSON.toJSONString(dto);
            // The whole DTO JSON is encrypted as one unit, so the posted body carries only the
            // ciphertext inside "data".
            ecbToHexString = SM4Utils.encryptBase64_ECB(jsonString, faceAppSercert, SM4Utils.Padding.PKCS5);
            log.info("加密数据信息^加密数据:{},\r\ndata:{}", jsonString, ecbToHexString);
            reqParam = String.format("{\"data\": \"%s\"}", ecbToHexString);
        } catch (Exception e) {
            log.error("加密失败^msg:{},err:{}", e.getMessage(), e.getStackTrace());
        }

        String response = HttpUtils.doPost(faceDeviceUrl, reqParam, headMap, true);
        log.info("请求人脸设备信息管理接口^res:{}", response);
        // A blank reply and a non-200 code both end in BusinessException. For a non-200 code, the
        // exception carries the vendor's msg text.
        if (StringUtils.isNotBlank(response)) {
            FaceVerificationResponse faceVerificationResponse = JSON.parseObject(response, FaceVerificationResponse.class);
            if (200 == faceVerificationResponse.getCode()) {
                log.info("请求人脸设备信息管理接口成功^res:{}", JSON.toJSONString(faceVerificationResponse));
                return faceVerificationResponse;
            } else {
                log.error("请求人脸设备信息管理接口失败^res:{}", response);
                throw new BusinessException(faceVerificationResponse.getMsg());
            }
        } else {
            throw new BusinessException("请求失败");
        }
    }

    @Override
    public FaceVerificationResponse personVerification(PersonVerificationDTO dto) {
        // Only the real name is logged before encryption, while device() logs the whole DTO.
        log.info("请求人脸核验结果接口^患者:{}", dto.getRealName());

        Map<String, String> headMap = getHeadMap();

        String reqParam = "";
        String ecbToHexString = null;
        try {
            String jsonString = JSON.toJSONString(dto);
            ecbToHexString = SM4Utils.encryptBase64_ECB(jsonString, faceAppSercert, SM4Utils.Padding.PKCS5);
            log.info("加密数据信息^data:{}", ecbToHexString);
            reqParam = String.format("{\"data\": \"%s\"}", ecbToHexString);
        } catch (Exception e) {
            log.error("加密失败^msg:{},err:{}", e.getMessage(), e.getStackTrace());
        }

        // Follows the same flow as device() apart from the endpoint URL and the log text, so
        // changes to request or response handling usually belong in both methods.
        String response = HttpUtils.doPost(faceVerificationUrl, reqParam, headMap, true);
        log.info("请求人脸核验结果接口^res:{}", response);
        if (StringUtils.isNotBlank(response)) {
            FaceVerificationResponse faceVerificationResponse = JSON.parseObject(response, FaceVerificationResponse.class);
            if (200 == faceVerificationResponse.getCode()) {
                log.info("请求人脸核验结果接口成功^res:{}", JSON.toJSONString(faceVerificationResponse));
                return faceVerificationResponse;
            } else {
                log.error("请求人脸核验结果接口失败^res:{}", response);
                throw new BusinessException(faceVerificationResponse.getMsg());
            }
        } else {
            throw new BusinessException("请求失败");
        }
    }

    // SM4 CBC 加密，结果 Base64 编码
    public static String encrypt(String data, String key) throws Exception {
        // SM4 takes a 128-bit key, so key must encode to exactly 16 UTF-8 bytes or cipher.init
        // rejects it.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);

        SM4Engine sm4Engine = new SM4Engine();
        CBCBlockCipher ecbBlockCipher = new CBCBlockCipher(sm4Engine);
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(ecbBlockCipher, new PKCS7Padding());

        KeyParameter keyParameter = new KeyParameter(keyBytes);
        cipher.init(true, keyParameter);

        // getOutputSize allows for PKCS7 padding, which always adds 1 to 16 bytes. For example, a
        // 20-byte input needs 32 bytes, and a 32-byte input needs 48.
        byte[] encryptedBytes = new byte[cipher.getOutputSize(dataBytes.length)];
        int length = cipher.processBytes(dataBytes, 0, dataBytes.length, encryptedBytes, 0);
        length += cipher.doFinal(encryptedBytes, length);

        // The counts returned by processBytes and doFinal give the exact ciphertext length, so
        // this copy drops any unused tail of the buffer before Base64 encoding. For example, 32
        // bytes become 44 Base64 characters.
        byte[] finalEncryptedBytes = new byte[length];
        System.arraycopy(encryptedBytes, 0, finalEncryptedBytes, 0, length);

        return new String(Base64.getEncoder().encode(finalEncryptedBytes), StandardCharsets.UTF_8);
    }

    private Map<String, String> getHeadMap() {
        Map<String, String> headMap = new HashMap<>();
        // Each call gets a fresh 32-character lowercase hex id, made from a random UUID with its
        // four dashes removed.
        headMap.put("hmpt-portal-request-id", UUID.randomUUID().toString().replace("-", "").toLowerCase());
        // Epoch milliseconds as a decimal string. The same value feeds both the signature and the
        // hmpt-portal-time header, so the signed time and the sent time always match.
        String sendTime = (System.currentTimeMillis() + "");
        headMap.put("hmpt-portal-sign", getSign(faceAppId, sendTime, faceAppSercert));
        headMap.put("hmpt-portal-time", sendTime);
        headMap.put("hmpt-portal-org-app-id", faceAppId);
        headMap.put("Authorization", faceToken);

        return headMap;
    }

    /**
     * Signs the appId followed directly by the timestamp, with no separator, using HMAC-SM3 keyed
     * by the UTF-8 bytes of the app secret. For example, appId "a1" at time "123" signs the string
     * "a1123".
     */
    private String getSign(String faceAppId, String sendTime, String faceAppSercert) {
        String encryData = faceAppId + sendTime;
        byte[] srcData = encryData.getBytes(StandardCharsets.UTF_8);
        byte[] key = faceAppSercert.getBytes(StandardCharsets.UTF_8);
        return Sm3Util.hmacSm3Hex(srcData, key);
    }
}
