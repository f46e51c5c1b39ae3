/*
 * Receives a lab report as a JSON request body, passes it to SaveReportService.dataSaveAndUpdate
 * and replies with a fixed string.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.service.SaveReportService;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/saveReport")
public class SaveReportController {

    @Autowired
    private SaveReportService service;

    @PostMapping("dataSaveAndUpdate")
    public String saveReport(@RequestBody CommonLisReportVO vo){
        service.dataSaveAndUpdate(vo);
        // The reply text is constant and carries no result from the service, while an exception
        // thrown by the service propagates to Spring instead.
        return "hu";
    }
}
