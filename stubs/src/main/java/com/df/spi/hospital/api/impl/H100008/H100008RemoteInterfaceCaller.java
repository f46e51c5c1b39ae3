// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100008;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.alibaba.fastjson.JSON;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationReq;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationResponse;
import com.df.spi.hospital.domain.common.dto.RefundApplicationReq;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.EscapeUtil;

/**
 * 医院 100008 的 HIS 收费确认 / 退费申请.
 * 请求: 接口配置第一个 Method 的 parameterTemplate, #{名称} / {名称} 由请求对象的同名字段填充 (按报文类型做 XML/JSON 转义),
 * POST 到 Method 的地址; 应答为起止标记之间的文本, JSON 按字段名、XML 按 voXpathConfig 映射为 ChargeConfirmationResponse
 */
public class H100008RemoteInterfaceCaller extends CommonRemoteInterfaceCaller {
    private static final Logger logger = LoggerFactory.getLogger(H100008RemoteInterfaceCaller.class);

    private static final Pattern PLACEHOLDER = Pattern.compile("(#?)\\{(\\w+)}");

    /** 收费确认 */
    public ChargeConfirmationResponse saveConfirmFee(InterfaceConfig config, ChargeConfirmationReq req) {
        return call(config, BeanUtil.beanToMap(req), "收费确认");
    }

    /** 退费申请 */
    public ChargeConfirmationResponse applyConfirmFee(InterfaceConfig config, RefundApplicationReq req) {
        return call(config, BeanUtil.beanToMap(req), "退费申请");
    }

    private ChargeConfirmationResponse call(InterfaceConfig config, Map<String, Object> params, String action) {
        if (config == null || config.getMethod() == null || config.getMethod().isEmpty()) {
            throw new SdkException(500, action + "失败: 未找到接口配置(method)");
        }
        Method method = config.getMethod().get(0);
        String request = fill(method, params);
        logger.info("{}^url:{}", action, method.getUrl());
        logger.debug("{}请求报文^{}", action, request);
        String text = ServiceCallerUtil.dynamicCallWsSoap(method.getUrl(), method.getSoapAction(), method.getContentType(), method.getName(),
                request, method.getDataStartString(), method.getDataEndString());
        logger.info("{}应答^{}", action, text);
        if (text == null || text.trim().isEmpty() || ServiceCallerUtil.BLANK.equals(text)) {
            throw new SdkException(500, action + "失败: 医院接口无返回数据");
        }
        String body = text.trim();
        if (body.startsWith("[")) {
            return first(JSON.parseArray(body, ChargeConfirmationResponse.class), action);
        }
        if (body.startsWith("{")) {
            return JSON.parseObject(body, ChargeConfirmationResponse.class);
        }
        if (config.getVoXpathConfig() == null || config.getVoXpathConfig().isEmpty()) {
            throw new SdkException(500, "接口 " + config.getType() + " 返回 XML, 但未配置 voXpathConfig");
        }
        return first(XmlDataParser.parseList(config.getVoXpathConfig(), body, ChargeConfirmationResponse.class), action);
    }

    private static ChargeConfirmationResponse first(List<ChargeConfirmationResponse> list, String action) {
        if (list == null || list.isEmpty()) {
            throw new SdkException(500, action + "失败: 医院接口无返回数据");
        }
        return list.get(0);
    }

    /** #{名称} 无值时为空串; {名称} 无值时保留原样 */
    private static String fill(Method method, Map<String, Object> params) {
        String template = method.getParameterTemplate() == null ? "" : method.getParameterTemplate();
        boolean json = method.getContentType() != null && method.getContentType().toLowerCase().contains("json");
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(2);
            String replacement;
            if (params.containsKey(name)) {
                Object value = params.get(name);
                String text = value == null ? "" : String.valueOf(value);
                if (json) {
                    String quoted = JSON.toJSONString(text);
                    replacement = quoted.substring(1, quoted.length() - 1);
                } else {
                    replacement = EscapeUtil.escapeXml(text);
                }
            } else {
                replacement = m.group(1).isEmpty() ? m.group() : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }
}
