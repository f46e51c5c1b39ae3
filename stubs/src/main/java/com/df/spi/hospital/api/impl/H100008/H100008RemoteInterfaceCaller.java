// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100008;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationReq;
import com.df.spi.hospital.domain.common.dto.ChargeConfirmationResponse;
import com.df.spi.hospital.domain.common.dto.RefundApplicationReq;

import cn.hutool.core.bean.BeanUtil;

/**
 * 医院 100008 的 HIS 收费确认 / 退费申请.
 * 请求: 接口配置第一个 Method 的 parameterTemplate, #{名称} / {名称} 由请求对象的同名字段填充 (按报文类型做 XML/JSON 转义),
 * POST 到 Method 的地址; 应答为起止标记之间的文本, JSON 按字段名、XML 按 voXpathConfig 映射为 ChargeConfirmationResponse
 */
public class H100008RemoteInterfaceCaller extends CommonRemoteInterfaceCaller {
    private static final Logger logger = LoggerFactory.getLogger(H100008RemoteInterfaceCaller.class);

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
        String request = fill(method, params, Collections.emptySet());
        logger.info("{}^url:{}", action, method.getUrl());
        logger.debug("{}请求报文^{}", action, request);
        String text = ServiceCallerUtil.dynamicCallWsSoap(method.getUrl(), method.getSoapAction(), method.getContentType(), method.getName(),
                request, method.getDataStartString(), method.getDataEndString());
        logger.info("{}应答^{}", action, text);
        return first(map(text, config, ChargeConfirmationResponse.class), action);
    }

    private static ChargeConfirmationResponse first(List<ChargeConfirmationResponse> list, String action) {
        if (list == null || list.isEmpty()) {
            throw new SdkException(500, action + "失败: 医院接口无返回数据");
        }
        return list.get(0);
    }
}
