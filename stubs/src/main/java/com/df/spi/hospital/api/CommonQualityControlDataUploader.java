// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.domain.qualityControl.req.AddABiopsyrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAChildbirthrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddACyclerecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAEjaculationrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAEresultrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAFreezerecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAInformationrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAInseminationrecord;
import com.df.spi.hospital.domain.qualityControl.req.AddAOvumrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAResultrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddASelfsemeninfoRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddASupplierinfoRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAThawrecordDetRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAThawrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddATransplantrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.DeleteSpermRequest;
import com.df.spi.hospital.domain.qualityControl.resp.CommonResponse;

/**
 * 质控平台数据上报: 请求对象序列化为 JSON, POST 到接口配置中与操作同名的 Method 的地址
 * (没有同名 Method 时为第一个 Method 的地址加 "/操作名", 见 ServiceCallerUtil.operationMethod), 应答 JSON 解析为 CommonResponse
 */
public class CommonQualityControlDataUploader {
    private static final Logger logger = LoggerFactory.getLogger(CommonQualityControlDataUploader.class);

    private static final String DEFAULT_CONTENT_TYPE = "application/json;charset=UTF-8";

    private static final CloseableHttpClient HTTP_CLIENT = HttpClients.custom()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(10000).setSocketTimeout(60000).build())
            .build();

    public CommonResponse addAThawrecordDet(InterfaceConfig config, List<AddAThawrecordDetRequest> reqs) {
        return upload(config, "addAThawrecordDet", reqs);
    }

    public CommonResponse deleteAThawrecordDet(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAThawrecordDet", req);
    }

    public CommonResponse addAThawrecord(InterfaceConfig config, List<AddAThawrecordRequest> reqs) {
        return upload(config, "addAThawrecord", reqs);
    }

    public CommonResponse deleteAThawrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAThawrecord", req);
    }

    public CommonResponse addASelfsemeninfo(InterfaceConfig config, List<AddASelfsemeninfoRequest> reqs) {
        return upload(config, "addASelfsemeninfo", reqs);
    }

    public CommonResponse deleteASelfsemeninfo(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteASelfsemeninfo", req);
    }

    public CommonResponse addATransplantrecord(InterfaceConfig config, List<AddATransplantrecordRequest> reqs) {
        return upload(config, "addATransplantrecord", reqs);
    }

    public CommonResponse deleteATransplantrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteATransplantrecord", req);
    }

    public CommonResponse addABiopsyrecord(InterfaceConfig config, List<AddABiopsyrecordRequest> reqs) {
        return upload(config, "addABiopsyrecord", reqs);
    }

    public CommonResponse deleteABiopsyrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteABiopsyrecord", req);
    }

    public CommonResponse addAResultrecord(InterfaceConfig config, List<AddAResultrecordRequest> reqs) {
        return upload(config, "addAResultrecord", reqs);
    }

    public CommonResponse deleteAResultrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAResultrecord", req);
    }

    public CommonResponse addAInformationrecord(InterfaceConfig config, List<AddAInformationrecordRequest> reqs) {
        return upload(config, "addAInformationrecord", reqs);
    }

    public CommonResponse deleteAInformationrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAInformationrecord", req);
    }

    public CommonResponse addAEresultrecord(InterfaceConfig config, List<AddAEresultrecordRequest> reqs) {
        return upload(config, "addAEresultrecord", reqs);
    }

    public CommonResponse deleteAEresultrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAEresultrecord", req);
    }

    public CommonResponse addASupplierinfo(InterfaceConfig config, List<AddASupplierinfoRequest> reqs) {
        return upload(config, "addASupplierinfo", reqs);
    }

    public CommonResponse deleteASupplierinfo(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteASupplierinfo", req);
    }

    public CommonResponse addACyclerecord(InterfaceConfig config, List<AddACyclerecordRequest> reqs) {
        return upload(config, "addACyclerecord", reqs);
    }

    public CommonResponse deleteACyclerecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteACyclerecord", req);
    }

    public CommonResponse addAEjaculationrecord(InterfaceConfig config, List<AddAEjaculationrecordRequest> reqs) {
        return upload(config, "addAEjaculationrecord", reqs);
    }

    public CommonResponse deleteAEjaculationrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAEjaculationrecord", req);
    }

    public CommonResponse addAOvumrecord(InterfaceConfig config, List<AddAOvumrecordRequest> reqs) {
        return upload(config, "addAOvumrecord", reqs);
    }

    public CommonResponse deleteAOvumrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAOvumrecord", req);
    }

    public CommonResponse addAChildbirthrecord(InterfaceConfig config, List<AddAChildbirthrecordRequest> reqs) {
        return upload(config, "addAChildbirthrecord", reqs);
    }

    public CommonResponse deleteAChildbirthrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAChildbirthrecord", req);
    }

    public CommonResponse addAFreezerecord(InterfaceConfig config, List<AddAFreezerecordRequest> reqs) {
        return upload(config, "addAFreezerecord", reqs);
    }

    public CommonResponse deleteAFreezerecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAFreezerecord", req);
    }

    public CommonResponse addAInseminationrecord(InterfaceConfig config, List<AddAInseminationrecord> reqs) {
        return upload(config, "addAInseminationrecord", reqs);
    }

    public CommonResponse deleteAInseminationrecord(InterfaceConfig config, DeleteSpermRequest req) {
        return upload(config, "deleteAInseminationrecord", req);
    }

    private CommonResponse upload(InterfaceConfig config, String operation, Object request) {
        Method method = ServiceCallerUtil.operationMethod(config, operation);
        logger.info("质控数据上报^operation:{},url:{}", operation, method.getUrl());
        return post(method, null, JSON.toJSONString(request));
    }

    /**
     * POST 报文到 Method 的地址; 应答取 Method 起止标记之间的部分 (未配置标记时为整个应答) 按 JSON 解析:
     * 应答的各属性原样保留, 没有 code 时 code 为 HTTP 状态码
     */
    protected CommonResponse post(Method method, Map<String, String> headers, String body) {
        String url = method.getUrl();
        HttpPost post = new HttpPost(url);
        ContentType contentType = ContentType.parse(method.getContentType() == null || method.getContentType().trim().isEmpty()
                ? DEFAULT_CONTENT_TYPE : method.getContentType());
        if (contentType.getCharset() == null) {
            contentType = contentType.withCharset(StandardCharsets.UTF_8);
        }
        post.setEntity(new StringEntity(body == null ? "" : body, contentType));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    post.setHeader(header.getKey(), header.getValue());
                }
            }
        }
        int status;
        String text;
        try (CloseableHttpResponse response = HTTP_CLIENT.execute(post)) {
            status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            text = entity == null ? "" : EntityUtils.toString(entity, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logger.error("质控平台调用失败^url:{},err:{}", url, e.getMessage());
            throw new SdkException(500, "质控平台调用失败:" + e.getMessage());
        }
        logger.info("质控平台应答^status:{},body:{}", status, text);
        String data = ServiceCallerUtil.between(text, method.getDataStartString(), method.getDataEndString());
        return toResponse(status, data == null ? text : data);
    }

    private static CommonResponse toResponse(int status, String body) {
        String text = body == null ? "" : body.trim();
        CommonResponse response = text.startsWith("{") ? JSON.parseObject(text, CommonResponse.class) : new CommonResponse();
        if (response.getCode() == null) {
            response.setCode(status);
        }
        return response;
    }
}
