/*
 * Delegates three GET endpoints under /medical/history to MedicalHistoryService, each binding
 * query parameters into a @Valid MedicalHistoryQuery. They return import results by cycle number
 * and module, medical history records by the male credential number, and a file download written
 * through the servlet response. Only the cycle-number lookup checks its key here; the other two
 * pass their field straight to the service.
 */
package com.df.sic.task.third.ccrm.controller.medicalhistory;

import com.df.sic.task.third.ccrm.service.dataexp.medicalhisotory.MedicalHistoryService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.MedicalHistoryQuery;
import com.df.spi.hospital.domain.common.vo.medicalhistory.MedicalHistoryVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 病历信息前端交互层
 */
@RestController
@RequestMapping(value = "/medical/history")
public class MedicalHistoryController {

    @Autowired
    private MedicalHistoryService medicalHistoryService;

    /**
     * 通过周期号查询导入结果
     *
     * @param medicalHistoryQuery 周期入参
     * @return 导入结果
     * */
    @GetMapping(value = "/getImpData")
    public ApiResponse<Map<String, Object>> queryImpDataByCycleNumber(@Valid MedicalHistoryQuery medicalHistoryQuery){
        String cycleNumber = medicalHistoryQuery.getCycleNumber();
        // commons-lang3 isEmpty rejects null and "" but not whitespace, so a cycle number of " "
        // reaches the service.
        if(StringUtils.isEmpty(cycleNumber)){
            return ApiResponse.failed("周期号不能为空");
        }
        // The module from the same query narrows the import lookup alongside the cycle number.
        return ApiResponse.success(medicalHistoryService.queryImpDataByCycleNumber(cycleNumber,medicalHistoryQuery.getModule()));
    }

    /**
     * 通过证件号查病历信息
     *
     * @param medicalHistoryQuery 证件号入参
     * @return 病历信息列表
     * */
    @GetMapping(value = "/getByIdCard")
    public List<MedicalHistoryVO> queryMedicalHistoryByCredentialNumber(@Valid MedicalHistoryQuery medicalHistoryQuery){
        // Returns the bare list instead of an ApiResponse, so this endpoint's JSON shape differs
        // from the other two.
        return medicalHistoryService.queryMedicalHistoryByCredentialNumber(medicalHistoryQuery.getMaleCredentialNumber());
    }

    /**
     * 下载文件
     *
     * @param response http 交互部分
     * @param medicalHistoryQuery 文件名入参
     * */
    @GetMapping(value = "/downloadBigFile")
    public void downloadBigFile(HttpServletResponse response, @Valid MedicalHistoryQuery medicalHistoryQuery) {
        // The method returns void, so the response body is whatever the service writes into the
        // response for the given file name.
        medicalHistoryService.getFileInfo(response,medicalHistoryQuery.getFileName());
    }
}
