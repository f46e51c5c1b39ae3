// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.H100001.domain.AlipayWechatPayDTO;
import com.df.spi.hospital.api.impl.H100001.domain.DeleteOrderDto;
import com.df.spi.hospital.api.impl.H100001.domain.MedicalInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.OrderBillStatusVo;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoQuery;
import com.df.spi.hospital.api.impl.H100001.domain.PatientInfoVo;
import com.df.spi.hospital.api.impl.H100001.domain.SendTemplateMsgRsp;
import com.df.spi.hospital.api.impl.H100001.domain.TakeOrderDto;
import com.df.spi.hospital.api.impl.common.CommonRemoteInterfaceCaller;
import com.df.spi.hospital.domain.common.vo.MedicationAdviceVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import cn.hutool.core.bean.BeanUtil;

/**
 * 医院 100001 的 HIS 接口 (模版消息、患者信息、开/删医嘱、缴费状态、医嘱查询).
 * 请求: 接口配置第一个 Method 的 parameterTemplate, 其中 #{名称} / {名称} 由入参 DTO 的同名字段及方法参数填充
 * (orderXml、strXml 是调用方已组好的 XML 报文, 原样放入; 其余值按报文类型做 XML/JSON 转义), POST 到 Method 的地址;
 * 配置了 dbInfo(jdbcUrl) 时改为直连执行其 sql.
 * 应答: 起止标记之间的文本, JSON 按字段名映射, XML 按接口配置的 voXpathConfig 映射
 */
public class H100001RemoteInterfaceCaller extends CommonRemoteInterfaceCaller {

    /** 调用方已组装(并按需转义)好的 XML 报文字段, 原样填入模版 */
    private static final Set<String> RAW_FIELDS = new HashSet<>(Arrays.asList("orderXml", "strXml"));

    /** 支付宝/微信发送模版消息 */
    public SendTemplateMsgRsp getMsgInfo(InterfaceConfig config, AlipayWechatPayDTO dto) {
        return firstOrFail(list(config, BeanUtil.beanToMap(dto), SendTemplateMsgRsp.class), "发送模版消息");
    }

    /** 按卡号、卡类型取患者基本信息; 查无此人时返回空对象 */
    public PatientInfoVO getPatientInfo(InterfaceConfig config, String cardTypeId, String num, String cardNo, String digest) {
        Map<String, Object> params = params("cardTypeId", cardTypeId, "num", num, "tranId", num, "cardNo", cardNo, "digest", digest);
        PatientInfoVO vo = first(list(config, params, PatientInfoVO.class));
        return vo == null ? new PatientInfoVO() : vo;
    }

    /** 开医嘱 (单条或批量, 报文在 orderXml) */
    public OrderBillStatusVo getMakeMedical(InterfaceConfig config, TakeOrderDto dto) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(dto), OrderBillStatusVo.class), OrderBillStatusVo::new,
                OrderBillStatusVo::setMessage);
    }

    /** 删除医嘱 (报文在 orderXml) */
    public OrderBillStatusVo getDeleteMedical(InterfaceConfig config, DeleteOrderDto dto) {
        return firstOrNoReply(list(config, BeanUtil.beanToMap(dto), OrderBillStatusVo.class), OrderBillStatusVo::new,
                OrderBillStatusVo::setMessage);
    }

    /** 查询医嘱缴费状态 */
    public List<OrderBillStatusVo> getBillInfo(InterfaceConfig config, String serialNum, String num, String orderIds, String digest) {
        Map<String, Object> params = params("serialNum", serialNum, "num", num, "tranId", num, "orderIds", orderIds, "digest", digest);
        return list(config, params, OrderBillStatusVo.class);
    }

    /** 按卡号、卡类型取患者 (卡号为空时 message 为失败原因) */
    public PatientInfoVo getPatient(InterfaceConfig config, String num, String cardNo, String cardType, String digest) {
        Map<String, Object> params = params("num", num, "tranId", num, "cardNo", cardNo, "cardType", cardType, "digest", digest);
        return firstOrNoReply(list(config, params, PatientInfoVo.class), PatientInfoVo::new, PatientInfoVo::setMessage);
    }

    /** 患者基本信息 (新接口); 无数据时为 null */
    public PatientInfoVO getBaseInfoNew(InterfaceConfig config, PatientInfoQuery query) {
        return first(list(config, BeanUtil.beanToMap(query), PatientInfoVO.class));
    }

    /** 医嘱信息 (新接口) */
    public List<MedicationAdviceVO> queryMedicalInfo(InterfaceConfig config, MedicalInfoQuery query) {
        return list(config, BeanUtil.beanToMap(query), MedicationAdviceVO.class);
    }

    @Override
    protected Set<String> rawFields() {
        return RAW_FIELDS;
    }
}
