// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.domain.qualityControl.resp.CommonResponse;

/**
 * 江苏辅助生殖质控平台: 已序列化的请求 (CommonReq 的 JSON) 带登录令牌 POST 到给定 Method 的地址
 */
public class JiangSuQualityControlDataUploader extends CommonQualityControlDataUploader {
    private static final Logger logger = LoggerFactory.getLogger(JiangSuQualityControlDataUploader.class);

    private static final String BEARER = "Bearer ";

    /**
     * @param method 平台接口 (保存/查询/删除)
     * @param token  登录返回的令牌, 以请求头 token 与 Authorization(Bearer) 传递
     * @param body   请求 JSON
     */
    public CommonResponse doRequest(Method method, String token, String body) {
        if (method == null || method.getUrl() == null || method.getUrl().trim().isEmpty()) {
            throw new SdkException(500, "江苏质控平台接口没有配置地址");
        }
        Map<String, String> headers = new LinkedHashMap<>();
        if (token != null && !token.isEmpty()) {
            String raw = token.startsWith(BEARER) ? token.substring(BEARER.length()) : token;
            headers.put("token", raw);
            headers.put("Authorization", BEARER + raw);
        }
        logger.info("江苏质控平台请求^url:{},body:{}", method.getUrl(), body);
        return post(method, headers, body);
    }
}
