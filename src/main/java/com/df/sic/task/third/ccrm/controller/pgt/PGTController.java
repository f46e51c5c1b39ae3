/*
 * Offers a single GET endpoint under /pgt that takes a cycle code from the URL path and returns
 * the PGT records PgtService produces for it.
 */
package com.df.sic.task.third.ccrm.controller.pgt;

import com.df.sic.task.third.ccrm.domain.entity.pgt.PGTDTO;
import com.df.sic.task.third.ccrm.service.pgt.PgtService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * PGT信息查询接口
 */
@RestController
@RequestMapping("/pgt")
public class PGTController {
    @Autowired
    private PgtService pdfService;

    /**
     * 解析pdf文件
     * @param code 周期
     * @return 结果
     */
    @GetMapping("/pdf/analysis/{code}")
    public ApiResponse<List<PGTDTO>> getPgtInfo(@PathVariable("code") String code) {
        // The result is always wrapped with ApiResponse.success, so an empty list still reports
        // success.
        return  ApiResponse.success(pdfService.getPgtInfo(code));
    }
}
