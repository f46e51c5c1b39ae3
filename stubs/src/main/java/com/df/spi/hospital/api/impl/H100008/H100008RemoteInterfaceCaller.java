// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100008;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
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

    /** 收费确认 */
    public ChargeConfirmationResponse saveConfirmFee(InterfaceConfig config, ChargeConfirmationReq req) {
        return firstOrFail(list(config, BeanUtil.beanToMap(req), ChargeConfirmationResponse.class), "收费确认");
    }

    /** 退费申请 */
    public ChargeConfirmationResponse applyConfirmFee(InterfaceConfig config, RefundApplicationReq req) {
        return firstOrFail(list(config, BeanUtil.beanToMap(req), ChargeConfirmationResponse.class), "退费申请");
    }
}
