/*
 * Links local couple records with two remote services: a token-protected gateway that takes check
 * notifications and answers check-record queries, and a face-recognition service. Both gateway
 * calls, updateDoc and getCheckList, first take a token from tokenRepCache, fetching one through
 * getToken when it is absent or blank. They then SM4-encrypt the JSON body with sm4key, sign the
 * plain body plus a millisecond timestamp plus signAlgo through SM2Util, and post with timestamp
 * and sign in the query string, decrypting the reply before parsing it. The fromFace flag decides
 * whether result receipt and subject lookup use the face service or, for lookup, the local mapper.
 * updateDocInfo runs its notification on the shared executor and waits for the result.
 */
package com.df.sic.task.third.ccrm.service.reproductionCheck.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMCommonMapper;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.CoupleInfo;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanCoupleVo;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanDTO;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.ResultVo;
import com.df.sic.task.third.ccrm.service.reproductionCheck.ReproductionCheckService;
import com.df.sic.task.third.ccrm.utils.SM2Util;
import com.df.sic.task.third.ccrm.utils.SM4Util;
import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators and settings are all injected; the token cache is the state
 * carried from one call to the next.
 */
@Service
public class ReproductionCheckServiceImpl implements ReproductionCheckService {

    /**
     * The logger is named after the interface, not this implementation class.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReproductionCheckService.class);

    /**
     * 线程池
     */
    @Resource(name = "dfAsyncServiceExecutor")
    private ThreadPoolTaskExecutor threadPoolTaskExecutor;

    /**
     * Holds the gateway access token under CACHE_KEY, so a token fetched by either gateway call is
     * reused by the other until the cache drops it.
     */
    @Resource(name = "tokenRepCache")
    private Cache<String, String> tokenRepCache;

    @Autowired
    private CCRMCommonMapper ccrmCommonMapper;

    // 应用ID
    @Value("${hospital.CSHY.appid:YOUR_APP_ID}")
    private String appid;

    // 应用密钥，获取 access token 时使用
    @Value("${hospital.CSHY.secret:YOUR_APP_SECRET}")
    private String secret;

    // 秘钥，请求体 SM4 加解密使用
    @Value("${hospital.CSHY.sm4key:YOUR_SM4_KEY}")
    private String sm4key;

    /**
     * 签名时附加在内容后的串
     */
    @Value("${hospital.CSHY.signAlgo:YOUR_SIGN_SALT}")
    private String signAlgo;

    /**
     * 免疫生殖管理获取access token地址
     */
    @Value("${hospital.CSHY.tokenUrl:http://gateway.example:10049/gdhuat/service?function=passport&method=accessToken&module=apply}")
    private String tokenUrl;

    /**
     * 受验人员核验通知接口
     */
    @Value("${hospital.CSHY.updateDocInfolUrl:http://gateway.example:10049/gdhuat/service/nethosp?function=reproductionCheck&method=updateDocInfo&module=hltmonitor&isEncryptBody=true}")
    private String updateDocInfolUrl;

    /**
     * 提供核验记录查询接口
     */
    @Value("${hospital.CSHY.getCheckListUrl:http://gateway.example:10049/gdhuat/service/nethosp?function=reproductionCheck&method=getCheckList&module=hltmonitor&isEncryptBody=true}")
    private String getCheckListUrl;

    /**
     * 生殖管理人脸识别查询受验人员信息接口
     */
    @Value("${hospital.CSHY.faceSelectUrl:http://face-service.example:10000/v1/couple/getDocInfoList}")
    private String faceSelectUrl;

    /**
     * 生殖管理人脸识别返回生殖核验结果接口
     */
    @Value("${hospital.CSHY.faceReceiveUrl:http://face-service.example:10000/v1/couple/updateCheckResult}")
    private String faceReceiveUrl;


    /**
     * 建档机构统一社会信用代码
     */
    @Value("${hospital.CSHY.orgRecureUid:H00000000000}")
    private String orgRecureUid;

    /**
     * 是否是生殖管理人脸识别调用
     */
    @Value("${hospital.CSHY.fromFace:false}")
    private Boolean fromFace;

    /**
     * One fixed key, so every gateway call reads and refreshes the same single token entry.
     */
    private static final String CACHE_KEY = "TOKEN_HNXD";



    /**
     * 受验人员核验通知接口
     *
     * @param haiNanCoupleVo
     * @return
     */
    @Override
    public String updateDocInfo(HaiNanCoupleVo haiNanCoupleVo) {
        // The work runs on the dfAsyncServiceExecutor pool, but this method still waits for it to
        // finish before returning.
        Callable<String> callable = () -> updateDoc(haiNanCoupleVo);
        Future<String> future = threadPoolTaskExecutor.submit(callable);
        try {
            // get() blocks until updateDoc completes; the second get() on the next line returns
            // the same finished result without running the task again.
            logger.info("线程池得到的结果：{} ", future.get());
            return future.get();
        } catch (Exception e) {
            // A failure inside updateDoc arrives wrapped in an ExecutionException, and an
            // interrupted wait gives an InterruptedException; only the message is logged and null
            // is returned, so callers must handle null.
            logger.error("受验人档案通知处理异常，报错信息： {}", e.getMessage());
        }
        return null;
    }

    private String updateDoc(HaiNanCoupleVo haiNanCoupleVo) {
        // Changes the caller's object: the configured organisation code replaces any given
        // docOrgRecureUid, and a date-only docAddTime gains " 00:00:00"; a null date becomes "null
        // 00:00:00" through string concatenation.
        haiNanCoupleVo.setDocOrgRecureUid(orgRecureUid);
        haiNanCoupleVo.setDocAddTime(haiNanCoupleVo.getDocAddTime() + " 00:00:00");
        for (int i = 0; i < 3; i++) {
            String tokenStr = "";
            // A missing key gives null, which isBlank treats like an empty token, so both cases
            // fetch a fresh token and store it before use.
            if (StringUtils.isBlank(tokenRepCache.getIfPresent(CACHE_KEY))) {
                tokenStr = getToken();
                tokenRepCache.put(CACHE_KEY, tokenStr);
            } else {
                tokenStr = tokenRepCache.getIfPresent(CACHE_KEY);
                logger.info("成功获取缓存token");
            }
            //调用接口，特征值加密
            long l = System.currentTimeMillis();
            List<HaiNanCoupleVo> haiNanCoupleVos = new ArrayList<>();
            // The gateway is sent a JSON array even for a single record, so the record is wrapped
            // in a one-element list before signing and encrypting.
            haiNanCoupleVos.add(haiNanCoupleVo);
            // The signature covers the plain JSON, not the encrypted body, followed by the
            // timestamp and signAlgo; only the SM4 ciphertext is posted as the body.
            String sign = SM2Util.encrypt(JSON.toJSONString(haiNanCoupleVos) + l + signAlgo);
            String bodySM4Encrypt = SM4Util.encrypt(JSON.toJSONString(haiNanCoupleVos), sm4key);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("Accesstoken", tokenStr);
            String resultInfo = HttpRequest.post(updateDocInfolUrl + "&timestamp=" + l + "&sign=" + sign)
                    .body(bodySM4Encrypt)
                    .addHeaders(headers)
                    .execute().body();
            // The reply is SM4 ciphertext under the same key, so it is decrypted before parsing,
            // and data.status from that JSON is what gets returned.
            String bodySM4Decrypt = SM4Util.decrypt(resultInfo, sm4key);
            logger.info("解密之后的受验人档案通知接口返参： {}", bodySM4Decrypt);
            String status = JSON.parseObject(bodySM4Decrypt).getJSONObject("data").getString("status");
            return status;
        }
        return "1";
    }

    /**
     * 提供核验记录查询接口
     *
     * @param haiNanCoupleVo
     * @return
     */
    @Override
    public List<HaiNanDTO> getCheckList(HaiNanCoupleVo haiNanCoupleVo) {
        // Starts as an empty list so an empty data array gives an empty result rather than null.
        List<HaiNanDTO> haiNanDTOS = new ArrayList<>();
        String tokenStr = "";
        // Same token lookup and refill as in updateDoc, using the shared cache key.
        if (StringUtils.isBlank(tokenRepCache.getIfPresent(CACHE_KEY))) {
            tokenStr = getToken();
            tokenRepCache.put(CACHE_KEY, tokenStr);
        } else {
            tokenStr = tokenRepCache.getIfPresent(CACHE_KEY);
            logger.info("成功获取缓存token");
        }
        //调用接口，特征值加密
        JSONObject jsonObject = new JSONObject();
        // Only these five fields of the input are sent to the gateway; any other field on the
        // object is ignored.
        jsonObject.fluentPut("femaleCardType", haiNanCoupleVo.getFemaleCardType())
                .fluentPut("femaleCardId", haiNanCoupleVo.getFemaleCardId())
                .fluentPut("maleCardType", haiNanCoupleVo.getMaleCardType())
                .fluentPut("maleCardId", haiNanCoupleVo.getMaleCardId())
                .fluentPut("valid",haiNanCoupleVo.getValid());
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accesstoken", tokenStr);
        String bodySM4Encrypt = SM4Util.encrypt(JSON.toJSONString(jsonObject), sm4key);
        long l = System.currentTimeMillis();
        String sign = "";
        // As in updateDoc, the signature is over the plain JSON plus timestamp plus signAlgo,
        // while the body posted is the SM4-encrypted form.
        sign = SM2Util.encrypt(JSON.toJSONString(jsonObject) + l + signAlgo);
        logger.info("时间戳： {}", l);
        logger.info("sign: {}", sign);
        logger.info("bodySM4Encrypt: {}", bodySM4Encrypt);
        // The configured URL already carries a query string, so timestamp and sign are appended
        // with "&".
        String resultUserInfo = HttpRequest.post(getCheckListUrl+"&timestamp=" + l + "&sign=" + sign)
                .body(bodySM4Encrypt)
                .addHeaders(headers)
                .execute().body();
        logger.info("查询受验人核验记录接口返参: {}", resultUserInfo);
        String bodySM4Decrypt = SM4Util.decrypt(resultUserInfo, sm4key);
        logger.info("查询受验人核验记录接口返参SM4解密之后的数据: {}", bodySM4Decrypt);
        // The decrypted reply is parsed, and each element of its data array is mapped to HaiNanDTO
        // only when the array has entries.
        if (JSON.parseObject(bodySM4Decrypt).getJSONArray("data").size() != 0) {
            haiNanDTOS = JSON.parseObject(bodySM4Decrypt)
                    .getJSONArray("data")
                    .toJavaList(HaiNanDTO.class);
        }
        return haiNanDTOS;
    }

    public static void main(String[] args) {
    }

    /**
     * 接收生殖核验结果接口
     *
     * @param haiNanDTO
     * @return
     */
    @Override
    public ResultVo updateCheckResult(HaiNanDTO haiNanDTO) {
        // With fromFace false, no call is made and "0" is returned directly.
        if (fromFace) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            JSONObject jsonResult = new JSONObject();
            jsonResult.fluentPut("status", "result");
            // The DTO goes to the face service as plain JSON, with no token, signature or
            // encryption, unlike the gateway calls.
            String resultInfo = HttpRequest.post(faceReceiveUrl)
                    .body(JSON.toJSONString(haiNanDTO))
                    .addHeaders(headers)
                    .execute().body();
            logger.info("接收生殖核验结果返参: {}", resultInfo);
            // Only a reply code of "200" maps to ResultVo "0"; any other code maps to "1".
            if ("200".equals(JSON.parseObject(resultInfo).getString("code"))) {
                return new ResultVo("0");
            } else {
                return new ResultVo("1");
            }
        }
        return new ResultVo("0");
    }

    /**
     * 生殖管理人脸识别查询受验人员信息接口
     *
     * @param haiNanDTO
     * @return
     */
    @Override
    public List<HaiNanCoupleVo> getDocInfoList(HaiNanDTO haiNanDTO) {
        // fromFace picks between an HTTP lookup on the face service and a lookup through the local
        // mapper.
        if (fromFace) {
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            JSONObject jsonObject = new JSONObject();
            // Only the card ID and the organisation code from the request are sent.
            jsonObject.fluentPut("cardId", haiNanDTO.getCardId())
                    .fluentPut("docOrgRecureUid", haiNanDTO.getDocOrgRecureUid());
            String resultInfo = HttpRequest.post(faceSelectUrl)
                    .body(JSON.toJSONString(jsonObject))
                    .addHeaders(headers)
                    .execute().body();
            logger.info("获取生殖核验受验人员信息:{}", resultInfo);
            // A reply whose code is not "200" falls through to the empty list returned at the end.
            if ("200".equals(JSON.parseObject(resultInfo).getString("code"))) {
                JSONArray result = JSON.parseObject(resultInfo).getJSONArray("data");
                List<HaiNanCoupleVo> haiNanCoupleVos = result.toJavaList(HaiNanCoupleVo.class);
                for (HaiNanCoupleVo haiNanCoupleVo : haiNanCoupleVos) {
                    // Each record takes the organisation code from the request, not the configured
                    // one, and its date gains a midnight time as in updateDoc.
                    haiNanCoupleVo.setDocOrgRecureUid(haiNanDTO.getDocOrgRecureUid());
                    haiNanCoupleVo.setDocAddTime(haiNanCoupleVo.getDocAddTime() + " 00:00:00");
                }
                return haiNanCoupleVos;
            }
        } else {
            // Local path: the couple is found by card ID, then records are loaded by the female
            // and male document numbers; no couple gives an empty list.
            CoupleInfo coupleInfo = ccrmCommonMapper.selectCouple(haiNanDTO.getCardId());
            logger.info("获取ccrm的夫妻信息:{}", coupleInfo);
            if (coupleInfo != null) {
                List<HaiNanCoupleVo> haiNanCoupleVos = ccrmCommonMapper.selectHaiNanCouple(coupleInfo.getFemaleDocumentsNumber(),
                        coupleInfo.getMaleDocumentsNumber());
                for (HaiNanCoupleVo haiNanCoupleVo : haiNanCoupleVos) {
                    haiNanCoupleVo.setDocOrgRecureUid(haiNanDTO.getDocOrgRecureUid());
                    haiNanCoupleVo.setDocAddTime(haiNanCoupleVo.getDocAddTime() + " 00:00:00");
                }
                return haiNanCoupleVos;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Posts appId and appSecret as plain JSON and returns data.accessToken from the reply; callers
     * store the token in the cache, and only the app ID is logged.
     */
    private String getToken() {
        JSONObject jsonObjectToken = new JSONObject();
        jsonObjectToken.fluentPut("appId", appid)
                .fluentPut("appSecret", secret);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        String resultToken = HttpRequest.post(tokenUrl)
                .body(jsonObjectToken.toJSONString())
                .addHeaders(headers)
                .execute()
                .body();
        logger.info("appId: {}", appid);
        logger.info("获取token返参： {}", resultToken);
        String token = JSON.parseObject(resultToken).getJSONObject("data").getString("accessToken");
        return token;
    }

}
