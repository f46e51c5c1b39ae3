/*
 * Wraps the remote CA service's HTTP JSON API for signing, timestamping and user lookup. Each
 * public method fills a request with the configured app id, version and signAlgo label. It signs
 * the request with makeSignature, which is HMAC-SHA256 over the sorted non-null String fields,
 * Base64 encoded. It then posts the request with HttpUtil, unwraps the Respone envelope, and
 * throws BusinessException when the status is not 200. Signing calls store a SignatureTask row
 * through the mapper. A finished signature then goes through verifySignature, createTimeStamp and
 * verifyTimeStamp, each updating that same row, and that order is required because the timestamp
 * input joins the stored data with the signResult written by verification.
 */
package com.df.sic.task.third.ccrm.service.impl;

import cn.hutool.core.codec.Base64;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.JsonUtils;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SignatureTaskMapper;
import com.df.sic.task.third.ccrm.domain.entity.SignatureTask;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.CaUserInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.CreateTimeStampReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureDisableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureEnableAutoReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureResultReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureUserReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.SignatureVerifyReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.StampImageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.ca.VerifyTimeStampReq;
import com.df.sic.task.third.ccrm.domain.entity.response.Respone;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.CaUserInfoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureEnableAutoResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.SignatureResultResp;
import com.df.sic.task.third.ccrm.domain.entity.response.ca.StampImage;
import com.df.sic.task.third.ccrm.service.CaService;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Fields hold only configuration and the mapper; everything that varies per call lives in request
 * objects, and caller-supplied requests are changed in place (fields set, msg cleared, signature
 * filled).
 */
@Slf4j
@Service
public class CaServcieImpl implements CaService {

    /**
     * Stores SignatureTask rows: insertSignatureTask inserts them, and verifySignature and
     * verifyTimeStamp update the same row by id.
     */
    @Autowired
    private SignatureTaskMapper signatureTaskMapper;

    /**
     * Secret that hmac uses as the HmacSHA256 key, taken as UTF-8 bytes, for the signature field
     * of every request.
     */
    @Value("${dfsic.bjszca.caKey:YOUR_CA_KEY}")
    private String caKey;
    /**
     * Sent as appId in every request, including verify and timestamp calls, so it is always one of
     * the signed fields.
     */
    @Value("${dfsic.bjszca.caAppID:YOUR_CA_APP_ID}")
    private String caAppID;
    /**
     * Sent as version in every request; falls back to 1.0 when the property is absent.
     */
    @Value("${dfsic.bjszca.caVersion:1.0}")
    private String caVersion;
    /**
     * Only a label sent as signAlgo; hmac computes HmacSHA256 whatever this holds.
     */
    @Value("${dfsic.bjszca.caSignAlgo:HMAC}")
    private String caSignAlgo;
    /**
     * The slash after the placeholder is appended to the resolved value, so the field always ends
     * with a slash and the endpoint paths below are added without a leading one.
     */
    @Value("${dfsic.bjszca.caHostUrl:http://203.0.113.10:8756}/")
    private String caHostUrl;

    @Override
    public SignatureResp initiateSignature(String requestId, SignatureReq signatureReq) {

        // Fixes the data type and the SM3withSM2 algorithm and disables the QR code, then sets the
        // shared app fields.
        signatureReq.setDataType("DATA");
        signatureReq.setAlgo("SM3withSM2");
        signatureReq.setRequireQrCode("N");
        signatureReq.setAppId(caAppID);
        signatureReq.setSignAlgo(caSignAlgo);
        signatureReq.setVersion(caVersion);
        // Joins the msg parts with no separator and Base64-encodes the result: msg ["ab","cd"]
        // gives "abcd", then data "YWJjZA==". This data is copied into the task row and later used
        // as the plain text for verification.
        signatureReq.setData(Base64.encode(String.join("", signatureReq.getMsg())));
        // Clearing msg keeps it out of the signed field map and, since fastjson drops null fields
        // by default, out of the posted JSON.
        signatureReq.setMsg(null);
        // The signature is computed after every other field is set so that it covers them all; a
        // field changed after this line would not be covered.
        signatureReq.setSignature(makeSignature(signatureReq));

        log.info("CA - 开始发起签名,请求链ID:{}, 参数:{}", requestId, signatureReq);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/addSignJob", JSON.toJSONString(signatureReq));
        Respone<SignatureResp> result = JSON.parseObject(reqResult, new TypeReference<Respone<SignatureResp>>() {});
        log.info("CA - 发起签名结束,请求链ID:{},结果:{}", requestId, result);

        // Both a 200 status and non-null data are required. On failure the service's message goes
        // into the exception and no task row is written; on success a task is inserted under the
        // returned signDataId.
        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 签名接口响应失败!错误信息："+result.getMessage(), requestId);
        }

        // 保存签名任务
        insertSignatureTask(signatureReq, result.getData().getSignDataId());

        return result.getData();
    }

    /**
     * Polls a sign job by signDataId and returns the service's result, with tsResp added once a
     * manually signed job has finished.
     */
    @Override
    public SignatureResultResp getSignatureResult(String requestId, String signDataId, String isAutoSign){
        SignatureResultReq signatureResultReq = new SignatureResultReq();
        signatureResultReq.setSignDataId(signDataId);
        signatureResultReq.setAppId(caAppID);
        signatureResultReq.setSignAlgo(caSignAlgo);
        signatureResultReq.setVersion(caVersion);
        signatureResultReq.setSignature(makeSignature(signatureResultReq));

        log.info("CA - 开始获取签名结果, 请求链ID:{}, 参数:{}", requestId, signatureResultReq);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/getSignResult", JSON.toJSONString(signatureResultReq));
        Respone<SignatureResultResp> result = JSON.parseObject(reqResult, new TypeReference<Respone<SignatureResultResp>>(){});
        log.info("CA - 获取签名结果结束,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 获取签名结果接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        // Any status other than FINISH skips the block below and returns the service's data
        // unchanged, without tsResp.
        SignatureResultResp signatureResultResp = result.getData();

        //FINISH 任务状态处理
        if("FINISH".equals(signatureResultResp.getJobStatus())){

            // 如果为自动签名，不执行下面的签名验证操作
            if("1".equals(isAutoSign)){
                // autoSignature verifies and timestamps within its own call, so "1" returns here;
                // any other isAutoSign, null included, continues to verification.
                return signatureResultResp;
            }

            // 查询签名任务
            LambdaQueryWrapper<SignatureTask> wrapper = Wrappers.lambdaQuery(SignatureTask.class);
            // Finds the row inserted when the signature was started; if several rows share the
            // signDataId, only the first is used.
            List<SignatureTask> signatureTasks = signatureTaskMapper.selectList(wrapper.eq(SignatureTask::getSignDataId,signDataId));
            if(CollectionUtils.isEmpty(signatureTasks)){
                throw new BusinessException("当前签名任务不存在!");
            }
            // Verification must come first: it writes signResult onto this same object, and
            // createTimeStamp and verifyTimeStamp build their input from data plus signResult. The
            // msspId here comes from the service's response.
            SignatureTask signatureTask = signatureTasks.get(0);

            // 签名验签&更新任务
            verifySignature(requestId, signatureTask, signatureResultResp.getSignResult(), signatureResultResp.getSignCert(), signatureResultResp.getMsspId());

            // 生成时间戳&更新任务
            String timeStamp = createTimeStamp(requestId, signatureTask);

            // 验证时间戳&更新任务
            verifyTimeStamp(requestId,signatureTask, timeStamp);

            // Returns the timestamp token with the service's sign result and certificate.
            signatureResultResp.setTsResp(timeStamp);
        }

        return signatureResultResp;
    }

    @Override
    public StampImage getStampImageByUserId(String requestId, String userId){

        // Only userId varies per call; the other constructor arguments are the shared
        // configuration.
        StampImageReq stampImageReq = new StampImageReq(caVersion, caAppID, caSignAlgo, userId);
        stampImageReq.setSignature(makeSignature(stampImageReq));

        // Logs the userId only, not the signed request.
        log.info("CA - 开始获取印章图像, 请求链ID:{}, 参数:{}", requestId, userId);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/queryImage", JSON.toJSONString(stampImageReq));
        Respone<StampImage> result = JSON.parseObject(reqResult, new TypeReference<Respone<StampImage>>(){});
        log.info("CA - 获取印章图像结束,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 获取印章图像接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        return result.getData();
    }

    @Override
    public CaUserInfoResp getCaUserInfoByJobNum(String requestId, String jobNumber,String userId){
        // Rejects the call only when both identifiers are blank; either one alone is enough.
        if(StringUtils.isBlank(jobNumber)&&StringUtils.isBlank(userId)){
            throw new BusinessException("CA - 请求用户信息, 请选择一个用户标识输入！", requestId);
        }
        CaUserInfoReq caUserInfoReq = new CaUserInfoReq();
        caUserInfoReq.setAppId(caAppID);
        caUserInfoReq.setVersion(caVersion);
        caUserInfoReq.setSignAlgo(caSignAlgo);
        caUserInfoReq.setUserId(userId);
        // The job number is sent as uniqueId; if it is null it is left out of both the signature
        // and the JSON.
        caUserInfoReq.setUniqueId(jobNumber);
        caUserInfoReq.setSignature(makeSignature(caUserInfoReq));

        log.info("CA - 开始请求用户信息,请求链ID:{}, 参数:{}", requestId, caUserInfoReq);
        // Same endpoint as getCaUserIdByIdCardNumber, but the data is read into CaUserInfoResp
        // instead of a map.
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/queryUserInfo", JSON.toJSONString(caUserInfoReq));
        Respone<CaUserInfoResp> result = JSON.parseObject(reqResult, new TypeReference<Respone<CaUserInfoResp>>() {});
        log.info("CA - 结束请求用户信息,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 请求用户信息接口响应失败!错误信息:"+result.getMessage(), requestId);
        }
        return result.getData();
    }

    @Override
    public String getCaUserIdByIdCardNumber(String requestId, String idCardNumber){
        // Looks up a user by id card number through the same queryUserInfo endpoint, passing "SF"
        // as the constructor argument that precedes the number.
        SignatureUserReq signatureUserReq = new SignatureUserReq(caVersion, caAppID, caSignAlgo, "SF", idCardNumber);
        signatureUserReq.setSignature(makeSignature(signatureUserReq));

        String reqResult = HttpUtil.post(caHostUrl + "service/v1/queryUserInfo", JSON.toJSONString(signatureUserReq));
        Respone<Map<String, String>> result = JSON.parseObject(reqResult, new TypeReference<Respone<Map<String, String>>>() {});
        // Single log after the call, showing both the signed request and the result.
        log.info("CA - 结束请求用户信息,请求链ID:{},请求数据:{}, 结果:{}", requestId, signatureUserReq, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 请求用户信息接口响应失败!错误信息:"+result.getMessage(), requestId);
        }
        // Returns the map's userId entry, which is null if the service's data lacks that key.
        return result.getData().get("userId");
    }

    @Override
    public SignatureEnableAutoResp enableAutoSignature(String requestId, SignatureEnableAutoReq param) {

        //设置公共参数
        param.setAppId(caAppID);
        // Completes the caller's request with the shared fields; the signature comes last so it
        // covers whatever the caller set.
        param.setVersion(caVersion);
        param.setSignAlgo(caSignAlgo);
        param.setSignature(makeSignature(param));

        log.info("CA - 开始请求开启自动签,请求链ID:{}, 参数:{}", requestId, param);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/startAutoSign", JSON.toJSONString(param));
        Respone<SignatureEnableAutoResp> result = JSON.parseObject(reqResult, new TypeReference<Respone<SignatureEnableAutoResp>>() {});
        log.info("CA - 结束请求开启自动签,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 请求开启自动签名接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        return result.getData();
    }

    @Override
    public Boolean disableAutoSignature(String requestId, SignatureDisableAutoReq param) {

        //设置公共参数
        param.setAppId(caAppID);
        param.setVersion(caVersion);
        // Same signing order as enableAutoSignature.
        param.setSignAlgo(caSignAlgo);
        param.setSignature(makeSignature(param));

        log.info("CA - 开始请求关闭自动签,请求链ID:{}, 参数:{}", requestId, param);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/endAutoSign", JSON.toJSONString(param));
        Respone<String> result = JSON.parseObject(reqResult, new TypeReference<Respone<String>>() {});
        log.info("CA - 结束请求关闭自动签,请求链ID:{}, 结果:{}", requestId, result);

        // Only the status is checked here, since the data is never read.
        if (HttpStatus.OK.value() != result.getStatus()) {
            throw new BusinessException("CA - 请求关闭自动签名接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        // Success is reported as true; every failure surfaces as an exception.
        return true;
    }

    /**
     * Prepares the request like initiateSignature, but the service returns the signature at once,
     * so the task is stored, verified and timestamped within this call.
     */
    @Override
    public SignatureAutoResp autoSignature(String requestId, SignatureAutoReq param) {

        param.setDataType("DATA");
        param.setAlgo("SM3withSM2");
        param.setAppId(caAppID);
        param.setSignAlgo(caSignAlgo);
        param.setVersion(caVersion);
        // Same join-and-encode as initiateSignature; msg ["ab","cd"] becomes data "YWJjZA==".
        param.setData(Base64.encode(String.join("", param.getMsg())));
        param.setMsg(null);
        param.setSignature(makeSignature(param));

        log.info("CA - 开始发起自动签名,请求链ID:{}, 参数:{}", requestId, param);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/autoSign", JSON.toJSONString(param));
        Respone<SignatureAutoResp> result = JSON.parseObject(reqResult, new TypeReference<Respone<SignatureAutoResp>>() {});
        log.info("CA - 发起自动签名结束,请求链ID:{},结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus() || result.getData() == null) {
            throw new BusinessException("CA - 自动签名接口响应失败!错误信息："+result.getMessage(), requestId);
        }

        // 保存签名任务
        SignatureTask signatureTask = insertSignatureTask(param, result.getData().getSignDataId());

        // 签名验签&更新任务
        SignatureAutoResp signatureAutoResp = result.getData();
        // Stores the caller's userId as msspId, where getSignatureResult stores the msspId from
        // the service's response.
        verifySignature(requestId,signatureTask, signatureAutoResp.getSignResult(), signatureAutoResp.getSignCert(), param.getUserId());

        // 生成时间戳&更新任务
        String timeStamp = createTimeStamp(requestId, signatureTask);

        // 验证时间戳&更新任务
        verifyTimeStamp(requestId, signatureTask, timeStamp);

        // Adds the verified timestamp token to the returned data.
        result.getData().setTsResp(timeStamp);
        return result.getData();
    }


    /**
     * Verifies signValue and cert against the task's stored data, which is the Base64 text sent
     * when signing. Only the response status is checked, and the method returns true or throws.
     * After success the cert, signValue and msspId are written to the task object and its row.
     */
    private boolean verifySignature(String requestId, SignatureTask signatureTask, String signValue, String cert, String msspId) {

        // 设置验签参数
        SignatureVerifyReq signatureVerifyReq = new SignatureVerifyReq();
        // Same algorithm the signing request used.
        signatureVerifyReq.setSignAlg("SM3withSM2");
        signatureVerifyReq.setAppId(caAppID);
        signatureVerifyReq.setSignValue(signValue);
        signatureVerifyReq.setCert(cert);
        // Uses the Base64 data as stored, not the decoded msg.
        signatureVerifyReq.setPlain(signatureTask.getData()); //发起签名请求时的原文
        signatureVerifyReq.setVersion(caVersion);
        signatureVerifyReq.setSignAlgo(caSignAlgo);
        signatureVerifyReq.setSignature(makeSignature(signatureVerifyReq));

        log.info("CA - 开始验证签名,请求链ID:{}, 参数:{}", requestId, signatureVerifyReq);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/verifySign", JSON.toJSONString(signatureVerifyReq));
        Respone<String> result = JSON.parseObject(reqResult, new TypeReference<Respone<String>>() {});
        log.info("CA - 结束验证签名,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus()) {
            throw new BusinessException("CA - 验证签名接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        // 更新签名任务数据
        signatureTask.setSignCert(cert);
        signatureTask.setSignResult(signValue);
        signatureTask.setMsspId(msspId);
        signatureTask.setUpdateTime(LocalDateTime.now());
        // The in-memory task now carries signResult, which createTimeStamp reads next.
        signatureTaskMapper.updateById(signatureTask);

        return true;
    }

    /**
     * Requests a timestamp token over data and signResult joined with no separator, with the
     * certificate attached, and returns the data map's tsResp entry.
     */
    private String createTimeStamp(String requestId, SignatureTask signatureTask) {

        // 生成时间戳
        CreateTimeStampReq createTimeStampReq = new CreateTimeStampReq();
        createTimeStampReq.setVersion(caVersion);
        createTimeStampReq.setAppId(caAppID);
        createTimeStampReq.setSignAlgo(caSignAlgo);
        // For data "YWJjZA==" and signResult "S", oriData is "YWJjZA==S"; signResult must already
        // be set by verifySignature.
        createTimeStampReq.setOriData(signatureTask.getData() + signatureTask.getSignResult());
        createTimeStampReq.setAttachCert("true");
        createTimeStampReq.setSignature(makeSignature(createTimeStampReq));

        log.info("CA - 开始生成时间戳,请求链ID:{}, 参数:{}", requestId, createTimeStampReq);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/createAndGetTssInfo", JSON.toJSONString(createTimeStampReq));
        Respone<Map<String, String>> result = JSON.parseObject(reqResult, new TypeReference<Respone<Map<String, String>>>() {});
        log.info("CA - 结束生成时间戳,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus()) {
            throw new BusinessException("CA - 生成时间戳接口响应失败!错误信息:"+result.getMessage(), requestId);
        }

        return result.getData().get("tsResp");
    }

    /**
     * Checks the token against the same oriData. It passes only when the response status is 200
     * and verifyRes is "1", and only then is the token stored on the task row.
     */
    private Boolean verifyTimeStamp(String requestId, SignatureTask signatureTask, String timeStamp) {

        // 验证时间戳
        VerifyTimeStampReq verifyTimeStampReq = new VerifyTimeStampReq();
        verifyTimeStampReq.setVersion(caVersion);
        verifyTimeStampReq.setAppId(caAppID);
        verifyTimeStampReq.setSignAlgo(caSignAlgo);
        // Must repeat exactly the concatenation createTimeStamp sent, built from the same
        // unchanged task fields, or the token will not match.
        verifyTimeStampReq.setOriData(signatureTask.getData() + signatureTask.getSignResult());
        verifyTimeStampReq.setTsResp(timeStamp);
        verifyTimeStampReq.setSignature(makeSignature(verifyTimeStampReq));

        log.info("CA - 开始验证时间戳,请求链ID:{}, 参数:{}", requestId, verifyTimeStampReq);
        String reqResult = HttpUtil.post(caHostUrl + "service/v1/verifyTS", JSON.toJSONString(verifyTimeStampReq));
        Respone<Map<String, String>> result = JSON.parseObject(reqResult, new TypeReference<Respone<Map<String, String>>>() {});
        log.info("CA - 结束验证时间戳,请求链ID:{}, 结果:{}", requestId, result);

        if (HttpStatus.OK.value() != result.getStatus()) {
            throw new BusinessException("CA - 验证时间戳接口响应失败!错误信息:"+result.getMessage(), requestId);
        }else{

            String verifyRes = result.getData().get("verifyRes");
            // Objects.equals makes a missing verifyRes fail the same way as any value other than
            // "1".
            if(!Objects.equals(verifyRes, "1")){
                throw new BusinessException("CA- 验证时间戳失败！");
            }else{
                // 更新签名任务数据
                signatureTask.setTsResp(timeStamp);
                signatureTask.setUpdateTime(LocalDateTime.now());
                // The row now holds the signature result, certificate and token together.
                signatureTaskMapper.updateById(signatureTask);

                return true;
            }
        }
    }

    //生成签名摘要
    private String makeSignature(Object param){
        // Signs the request by HMAC over a canonical string built from its String fields.
        Class<?> clazz = param.getClass();
        // getDeclaredFields returns only the fields of the request's own class, in no guaranteed
        // order, so inherited fields are not signed and the names are sorted below.
        Field[] fields = clazz.getDeclaredFields();
        Map<String, String> fieldMap = new HashMap<>(10);

        try{
            for (Field field : fields) {
                // 获取字段的名称
                String fieldName = field.getName();
                // Lets private fields be read by reflection.
                field.setAccessible(true);
                String fieldValue = (String) field.get(param);
                // Null fields are left out, which includes signature itself while it is still
                // unset.
                if(fieldValue !=null){
                    fieldMap.put(fieldName, fieldValue);
                }
            }
        }catch (Exception e){
            log.error("生成CA签名失败,错误信息:{}", e.getMessage());
        }

        // 对字段名进行排序
        List<String> fieldNameList = new ArrayList<>(fieldMap.keySet());
        // Sorting the names in natural String order makes the string independent of field order.
        Collections.sort(fieldNameList);

        // 连接字段和其值：key1=value1&key2=value2
        List<String> keyValueList = new ArrayList<>(10);
        for (String fieldName : fieldNameList) {
            // Fields appId "A", version "1.0" and signAlgo "HMAC" become
            // "appId=A&signAlgo=HMAC&version=1.0"; values are used as is, without encoding.
            keyValueList.add(fieldName + "=" + fieldMap.get(fieldName));
        }
        // The joined string is hashed with hmac and the digest is Base64-encoded as the signature.
        String str = StringUtils.join(keyValueList, "&");

        // 使用HMAC-SHA256算法计算签名,并且将签名进行base64编码
        return Base64.encode(hmac(str));
    }

    /**
     * Computes HmacSHA256 over the UTF-8 bytes of str with caKey as the key, and returns the raw
     * 32-byte digest.
     */
    private byte[] hmac(String str) {
        try{
            String key = caKey;
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");

            // A new Mac is created on each call, so calls share no Mac state.
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(secretKeySpec);

            byte[] hmacBytes = mac.doFinal(str.getBytes(StandardCharsets.UTF_8));

            // 将字节数组转换为十六进制字符串
            StringBuilder result = new StringBuilder();
            for (byte b : hmacBytes) {
                result.append(String.format("%02x", b));
            }

            // Returns raw bytes; makeSignature does the Base64 encoding.
            return hmacBytes;

        }catch (Exception e){
            log.error("生成CA签名失败,hmca计算错误,错误信息:{}", e.getMessage());
            // Any failure, such as a key the spec rejects, is logged and yields an empty array
            // instead of an exception.
            return new byte[0];
        }
    }



    /**
     * Builds the task from the request, stamps it with signDataId and times, and inserts it.
     */
    private SignatureTask insertSignatureTask(Object obj, String signDateId){
        SignatureTask signatureTask = new SignatureTask();
        // Copies properties whose names and types match; this is how the task gets the Base64 data
        // later used for verification and timestamps.
        BeanUtils.copyProperties(obj, signatureTask);
        signatureTask.setSignDataId(signDateId);
        signatureTask.setCreateTime(LocalDateTime.now());
        signatureTask.setUpdateTime(LocalDateTime.now());

        int resultCout = signatureTaskMapper.insert(signatureTask);
        // insert returns the count of affected rows, so zero means nothing was stored.
        if (resultCout > 0){
            return signatureTask;
        }else{
            throw new BusinessException("CA - 签名任务入库失败!实体类:{}", JsonUtils.toJsonString(signatureTask));
        }
    }

}
