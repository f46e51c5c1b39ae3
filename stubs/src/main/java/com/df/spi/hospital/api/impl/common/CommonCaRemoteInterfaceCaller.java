// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.common;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.domain.ca.common.AutoSignatureEmpowerResp;
import com.df.spi.hospital.domain.ca.common.AutoSignatureVo;
import com.df.spi.hospital.domain.ca.common.EnableAutoSignatureEmpowerVo;
import com.df.spi.hospital.domain.ca.common.SignatureResp;
import com.df.spi.hospital.domain.ca.common.StampImageVo;
import com.df.spi.hospital.domain.ca.common.UploaderReportVo;
import com.df.spi.hospital.domain.ca.common.UploaderResp;
import com.df.spi.hospital.event.SigntureTaskEvent;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

/**
 * CA 公版: 按接口配置 (类型 CA) 中与操作同名的 Method 地址 (见 ServiceCallerUtil.operationMethod), POST 请求对象的 JSON, 应答为 {code, msg, data}, code 为 0 表示成功.
 * 自动签名得到签名结果后发布 SigntureTaskEvent (source 为签名任务的 JSON)
 */
public class CommonCaRemoteInterfaceCaller {
    private static final Logger logger = LoggerFactory.getLogger(CommonCaRemoteInterfaceCaller.class);

    private static final int TIMEOUT = 30000;

    private final ApplicationEventPublisher publisher;

    public CommonCaRemoteInterfaceCaller(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    public EnableAutoSignatureEmpowerVo enableAutoSignature(InterfaceConfig config, Object req) {
        return data(call(config, "enableAutoSignature", req), EnableAutoSignatureEmpowerVo.class);
    }

    public AutoSignatureEmpowerResp getAutosignatureEmpowerResp(InterfaceConfig config, String signDataId) {
        return data(call(config, "getAutosignatureEmpowerResp", signDataId(signDataId)), AutoSignatureEmpowerResp.class);
    }

    public AutoSignatureVo autoSignature(InterfaceConfig config, Object req) {
        AutoSignatureVo vo = data(call(config, "autoSignature", req), AutoSignatureVo.class);
        if (vo != null && vo.getSignResult() != null) {
            JSONObject task = (JSONObject) JSON.toJSON(req);
            task.put("signDataId", vo.getSignDataId());
            task.put("userId", vo.getUserId() != null ? vo.getUserId() : task.getString("userId"));
            task.put("signResult", vo.getSignResult());
            task.put("signCert", vo.getSignCert());
            task.put("createTime", LocalDateTime.now());
            task.put("updateTime", LocalDateTime.now());
            publisher.publishEvent(new SigntureTaskEvent(task.toJSONString()));
        }
        return vo;
    }

    public StampImageVo getStampImage(InterfaceConfig config, Object req) {
        return data(call(config, "getStampImage", req), StampImageVo.class);
    }

    public AutoSignatureVo queryPatientSignResult(InterfaceConfig config, String signDataId) {
        return data(call(config, "queryPatientSignResult", signDataId(signDataId)), AutoSignatureVo.class);
    }

    /** 发起文件电子签; CA 拒绝时返回 success=false 与其消息 */
    public SignatureResp fileElectronicSignature(InterfaceConfig config, Object req) {
        JSONObject reply = post(config, "fileSignature", req);
        SignatureResp resp = reply.getObject("data", SignatureResp.class);
        resp = resp == null ? new SignatureResp() : resp;
        resp.setSuccess(ok(reply));
        resp.setMsg(reply.getString("msg"));
        return resp;
    }

    /** 推送档案; CA 拒绝时返回 success=false 与其消息 */
    public UploaderResp uploadMedicalRecord(InterfaceConfig config, UploaderReportVo vo) {
        JSONObject reply = post(config, "uploadMedicalRecord", vo);
        UploaderResp resp = new UploaderResp();
        resp.setSuccess(ok(reply));
        resp.setMessage(reply.getString("msg"));
        return resp;
    }

    private static JSONObject signDataId(String signDataId) {
        JSONObject req = new JSONObject();
        req.put("signDataId", signDataId);
        return req;
    }

    private static boolean ok(JSONObject reply) {
        return Integer.valueOf(0).equals(reply.getInteger("code"));
    }

    private static <T> T data(JSONObject reply, Class<T> type) {
        return reply.getObject("data", type);
    }

    /** 调用并要求成功, 否则抛出 SdkException(500, CA 的消息) */
    private static JSONObject call(InterfaceConfig config, String operation, Object req) {
        JSONObject reply = post(config, operation, req);
        if (!ok(reply)) {
            throw new SdkException(500, "CA " + operation + " 失败: " + reply.getString("msg"));
        }
        return reply;
    }

    private static JSONObject post(InterfaceConfig config, String operation, Object req) {
        String url = ServiceCallerUtil.operationMethod(config, operation).getUrl();
        String body = JSON.toJSONString(req);
        logger.info("调用CA公版^operation:{},url:{}", operation, url);
        try (HttpResponse response = HttpRequest.post(url).body(body, "application/json;charset=UTF-8").timeout(TIMEOUT).execute()) {
            String text = response.body();
            if (!response.isOk()) {
                throw new SdkException(500, "CA " + operation + " 调用失败, HTTP " + response.getStatus() + ": " + text);
            }
            logger.debug("CA公版应答^operation:{},body:{}", operation, text);
            return JSON.parseObject(text);
        } catch (cn.hutool.http.HttpException e) {
            throw new SdkException(500, "CA " + operation + " 调用失败: " + e.getMessage());
        }
    }
}
