/*
 * Sends one person's face-verification record to a remote service over encrypted HTTP.
 * personVerification builds the request with convertReq, which merges DTO fields with clinic id,
 * clinic name and key from configuration. It serializes the request to JSON, AES-encrypts it with
 * faceAppSercert, posts it to faceVerificationUrl, then decrypts the reply with the same secret.
 * Only a reply whose code is "1" becomes a response, through converPersonVerifyResponse; every
 * other outcome ends in ApiException. The bean exists only when FaceThirdFuJianCondition matches,
 * and each property defaults to an empty string when absent.
 */
package com.df.sic.task.third.ccrm.service.face.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.ApiException;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.condition.FaceThirdFuJianCondition;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.DeviceDTO;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.FaceVerificationResponse;
import com.df.sic.task.third.ccrm.domain.entity.faceVerification.PersonVerificationDTO;
import com.df.sic.task.third.ccrm.service.face.FaceThirdService;
import com.df.sic.task.third.ccrm.service.face.domain.FaceFuJianPersonVerifyReq;
import com.df.sic.task.third.ccrm.utils.EncryptUtils;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Service;

/**
 * 福建人脸识别实现
 */
@Service
@Conditional(FaceThirdFuJianCondition.class)
public class FaceThirdFuJianServiceImpl implements FaceThirdService {

    private static final Logger log = LoggerFactory
            .getLogger(FaceThirdFuJianServiceImpl.class);

    @Value("${dfinfo.face.deviceUrl:}")
    private String faceDeviceUrl;

    /**
     * Target of the POST in personVerification.
     */
    @Value("${dfinfo.face.faceVerificationUrl:}")
    private String faceVerificationUrl;

    @Value("${dfinfo.face.appId:}")
    private String faceAppId;

    /**
     * Serves as the AES key for both encrypting the request and decrypting the reply, so the
     * remote side must use the same secret in both directions.
     */
    @Value("${dfinfo.face.appSercert:}")
    private String faceAppSercert;

    /**
     * Copied into the keyvalue field of every request built by convertReq.
     */
    @Value("${dfinfo.face.key:}")
    private String key;

    // 诊所编号
    @Value("${dfinfo.face.deptNo:}")
    private String deptNo;
    // 诊所名称
    @Value("${dfinfo.face.deptName:}")
    private String deptName;

    @Value("${dfinfo.face.token:}")
    private String faceToken;
    @Override
    public FaceVerificationResponse device(DeviceDTO dto) {
        return null;
    }

    @Override
    public FaceVerificationResponse personVerification(PersonVerificationDTO dto) {
        log.debug("核验上传接口^患者:{}", dto.getRealName());

        FaceFuJianPersonVerifyReq req = convertReq(dto);

        String reqJson = null;
        // The encrypted payload is the JSON text of the request object, so field names in
        // FaceFuJianPersonVerifyReq decide the wire format.
        String data = JSON.toJSONString(req);

        try {
            reqJson = EncryptUtils.aesEncrypt(data, faceAppSercert);
        } catch (Exception e) {
            log.error("人脸核验请求加密失败^data:{}", data);
        }
        String response = HttpUtils.doPost(faceVerificationUrl, reqJson);
        // A blank reply skips decryption and goes straight to the ApiException below.
        if (StringUtils.isNotBlank(response)){
            // 解密
            String responseJson = null;
            try {
                responseJson = EncryptUtils.aesDecrypt(response, faceAppSercert);
            } catch (Exception e) {
                log.error("人脸核验请求解密失败^res:{}", response);
            }
            JSONObject jsonObject = JSON.parseObject(responseJson);
            // Success requires the string "1" in code; a null parse result or any other code is
            // logged and then reaches the throw.
            if (jsonObject != null && "1".equals(jsonObject.getString("code"))) {
                return converPersonVerifyResponse(jsonObject);
            } else {
                log.error("请求人脸设备信息管理接口失败^res:{}", responseJson);
            }
        }
        // Reached by every path except a successful reply.
        throw new ApiException("请求失败");
    }


    public static void main(String[] args) {
        String s = null;
        try {
            s = EncryptUtils.aesDecrypt("iulGYC2abWcB3nho/uE2EBDpaG5daxG8F99rZ7P2v2pSSrnhE4EOq2xzU/HfFY3avpiqGwYsUI6I\nezrMWH/f6L6F4nCVLtDEWJ5V/wrvRWs=", "PLACEHOLDER_KEY_");

            System.out.println(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reports a fixed code of 200 and takes requestId from data.xtbh00, so the success reply must
     * carry a data object.
     */
    private FaceVerificationResponse converPersonVerifyResponse(JSONObject jsonObject) {
        FaceVerificationResponse response = new FaceVerificationResponse();
        response.setCode(200);
        response.setRequestId(jsonObject.getJSONObject("data").getString("xtbh00"));
        return response;
    }

    private FaceFuJianPersonVerifyReq convertReq(PersonVerificationDTO dto) {
        FaceFuJianPersonVerifyReq req = new FaceFuJianPersonVerifyReq();
        req.setYyid00(deptNo);
        req.setYymc00(deptName);
        req.setYwlx00(dto.getServiceType());
        req.setSfzh00(dto.getCardNo());
        // zjlx00 is "1" for every request, whatever the DTO holds.
        req.setZjlx00("1");
        req.setXm0000(dto.getRealName());
        req.setLsno00(dto.getVerifyNo());
        req.setHyjg00(getFaceResult(dto.getFaceResult()));
        req.setJgfhsj(dto.getVerifyTime());
        req.setUserno(dto.getVerifyUserNo());
        req.setUserna(dto.getVerifyUserName());
        req.setDjsj00(dto.getVerifyRegTime());
        req.setHyly00(dto.getVerifySource());
        req.setJkbj("njdf");
        req.setKeyvalue(key);
        // convertReq never sets sfbj00 before this check, so it is "0" unless
        // FaceFuJianPersonVerifyReq gives it a value of its own.
        if (StringUtils.isEmpty(req.getSfbj00())){
            // 补报标记默认为 0
            req.setSfbj00("0");
        }
        return req;
    }

    /**
     * Swaps the codes "0" and "2" between the DTO and the remote side, and passes every other
     * value through unchanged, null included. For example, "0" becomes "2", "2" becomes "0" and
     * "1" stays "1".
     */
    private String getFaceResult(String faceResult) {
        if ("0".equals(faceResult)){
            return "2";
        }
        if ("2".equals(faceResult)){
            return "0";
        }
        return faceResult;
    }
}
