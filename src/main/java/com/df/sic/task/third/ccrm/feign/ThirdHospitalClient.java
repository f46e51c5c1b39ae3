/*
 * Declares a Spring Cloud OpenFeign client for the "dfsic-api-hospital" service, and each method
 * becomes an HTTP GET that returns an ApiResponse wrapping a list. Two methods fetch lab and
 * imaging reports by expanding a query object into URL parameters, and one looks up patients by ID
 * card number. Three more send a messageId, an XML payload and a message header as request
 * parameters, to save patient data or push LIS and PACS reports. Both patientInfo methods share a
 * name, and Java tells them apart by parameter count: one argument queries, three arguments save.
 */
package com.df.sic.task.third.ccrm.feign;

import com.df.sic.task.third.ccrm.feign.fallback.ThirdHospitalClientFallback;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.domain.common.query.PacsReportQuery;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.common.vo.PacsReportVO;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(value = "dfsic-api-hospital",
        fallback = ThirdHospitalClientFallback.class)
public interface ThirdHospitalClient {

    /**
     * 获取普通检查结果
     * @param query
     * @return
     */
    @GetMapping(value = "v1/report/lis/common", params = "application/json", consumes = "application/json")
    ApiResponse<List<CommonLisReportVO>> queryCommonReport(@SpringQueryMap CommonLisReportQuery query);

    /**
     * 获取pacs检查报告
     * @param query
     * @return
     */
    @GetMapping(value = "v1/pacsReport/pacs", params = "application/json", consumes = "application/json")
    ApiResponse<List<PacsReportVO>> pacsReport(@SpringQueryMap PacsReportQuery query);

    /**
     * 查询患者基本信息
     * @param idCardNumber
     * @return
     */
    @GetMapping(value = "v1/patient/info", params = "application/json", consumes = "application/json")
    ApiResponse<List<PatientInfoVO>> patientInfo(@RequestParam("idCardNumber") String idCardNumber);


    /**
     * 保存患者基本信息
     * @param messageId
     * @param xml
     * @param messageHeader
     * @return
     */
    @GetMapping(value = "v1/patientSave/savePatientInfo", params = "application/json", consumes = "application/json")
    ApiResponse<List<PatientInfoVO>> patientInfo(@RequestParam("messageId") String messageId, @RequestParam("xml") String xml, @RequestParam("messageHeader") String messageHeader);

    /**
     * 推送LIS检验报告
     * @param messageId
     * @param xml
     * @param messageHeader
     * @return
     */
    @GetMapping(value = "v1/report/lisPush", params = "application/json", consumes = "application/json")
    ApiResponse<List<CommonLisReportVO>> pushCommonReport(@RequestParam("messageId") String messageId, @RequestParam("xml") String xml, @RequestParam("messageHeader") String messageHeader);

    /**
     * 推送pacs检验报告
     * @param messageId
     * @param xml
     * @param messageHeader
     * @return
     */
    @GetMapping(value = "v1/report/pacsPush", params = "application/json", consumes = "application/json")
    ApiResponse<List<CommonLisReportVO>> pushPacsReport(@RequestParam("messageId") String messageId, @RequestParam("xml") String xml, @RequestParam("messageHeader") String messageHeader);

}
