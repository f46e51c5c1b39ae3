// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100059;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.impl.common.CommonMqDataParser;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

/**
 * 医院 100059 从 ZZZX 平台拉取的报文 {"header":{...},"body":...}: 取 body (对象或行数组) 按通用方式解析
 */
public class H100059MqDataParser extends CommonMqDataParser {

    @Override
    protected <T> List<T> parse(String data, InterfaceConfig config, Class<T> clazz) {
        return super.parse(body(data), config, clazz);
    }

    @Override
    protected List<CommonLisReportVO> parseReports(String data, InterfaceConfig config) {
        return super.parseReports(body(data), config);
    }

    private static String body(String data) {
        if (data == null || !data.trim().startsWith("{")) {
            return data;
        }
        JSONObject message = JSON.parseObject(data);
        return message.containsKey("body") ? JSON.toJSONString(message.get("body")) : data;
    }
}
