// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H1000137;

import com.df.spi.hospital.api.impl.common.CommonMqDataParser;

/**
 * 医院 1000137 推送的 HL7 v2.4 报文 (ORU^R21 检验/微生物, ORU^R01 检查, ADT^A28/A08 患者) 的解析:
 * HL7 v2 由通用解析器识别并解析, 其他报文按通用方式 (JSON / voXpathConfig)
 */
public class H1000137MqDataParser extends CommonMqDataParser {
}
