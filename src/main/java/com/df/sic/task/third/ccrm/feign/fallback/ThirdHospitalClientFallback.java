/*
 * Implements ThirdHospitalClient without any remote call: each method logs an error and returns a
 * canned ApiResponse. The three lookup methods answer success with an empty list. The three
 * methods taking messageId, xml and messageHeader answer failed, carrying the same text they log.
 */
package com.df.sic.task.third.ccrm.feign.fallback;

import com.df.sic.task.third.ccrm.feign.ThirdHospitalClient;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.PacsReportQuery;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PacsReportVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, so it can be injected wherever a ThirdHospitalClient is required.
 */
@Component
public class ThirdHospitalClientFallback implements ThirdHospitalClient {
    private static final Logger logger = LoggerFactory.getLogger(ThirdHospitalClientFallback.class);

    @Override
    public ApiResponse<List<CommonLisReportVO>> queryCommonReport(CommonLisReportQuery query) {
        logger.error("调用`获取普通检查结果`服务失败");
        // A success with an empty list looks, to a caller checking only the status, the same as a
        // lookup that found nothing.
        return ApiResponse.success(new ArrayList<>());
    }

    @Override
    public ApiResponse<List<PacsReportVO>> pacsReport(PacsReportQuery query) {
        logger.error("调用`获取pacs报告`服务失败");
        return ApiResponse.success(new ArrayList<>());
    }

    @Override
    public ApiResponse<List<PatientInfoVO>> patientInfo(String idCardNumber) {
        logger.error("调用`查询患者基本信息`服务失败");
        return ApiResponse.success(new ArrayList<>());
    }

    @Override
    public ApiResponse<List<PatientInfoVO>> patientInfo(String messageId, String xml, String messageHeader) {
        logger.error("调用 `保存患者基本信息失败`");
        // Unlike the lookups, the message-based methods report failure, so callers can detect that
        // nothing was saved.
        return ApiResponse.failed("调用 `保存患者基本信息失败`");
    }

    @Override
    public ApiResponse<List<CommonLisReportVO>> pushCommonReport(String messageId, String xml, String messageHeader) {
        logger.error("调用 `保存检验报告失败`");
        return ApiResponse.failed("调用 `保存检验报告失败`");
    }

    @Override
    public ApiResponse<List<CommonLisReportVO>> pushPacsReport(String messageId, String xml, String messageHeader) {
        logger.error("调用 `保存pacs检查报告失败`");
        // Same pattern as pushCommonReport, with its own message.
        return ApiResponse.failed("调用 `保存pacs检查报告失败`");
    }
}
