/*
 * Handles SMS records under /sms: sending a validated message, paged querying, and updating or
 * deleting by an SMS code, all through SmsInfoService. The send and query handlers build the
 * ApiResponse here, while update and delete return whatever ApiResponse the service builds.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.SmsInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsinfoResp;
import com.df.sic.task.third.ccrm.service.SmsInfoService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sms")
public class SmsInfoController {

    @Autowired
    private SmsInfoService service;

    /**
     * 短信接口
     * @param smsInfoDto 短信接口的传输的入参
     */
    @PostMapping("/send")
    public ApiResponse send(@RequestBody @Valid SmsInfoDTO smsInfoDto) {
        // The service returns null when the patient check fails, which maps to a failed response
        // with that message. Any other string it returns is sent back inside a created response.
        String save = service.save(smsInfoDto);
        if (save == null) {
            return ApiResponse.failed("患者信息校验失败");
        } else {
            return ApiResponse.created(save);
        }
    }

    @GetMapping("/query")
    public ApiResponse<List<SmsinfoResp>> query(SmsInfoReq smsInfoReq) {
        // Missing paging values default to page 1 and a size of Integer.MAX_VALUE. A request
        // without either one therefore asks for page 1 with the largest possible page size.
        if(smsInfoReq.getSize() == null){
            smsInfoReq.setSize(Integer.MAX_VALUE);
        }
        if(smsInfoReq.getPage() == null){
            smsInfoReq.setPage(1);
        }
        return ApiResponse.success(service.query(smsInfoReq));
    }


    @PostMapping("/update/{smsCode}")
    public ApiResponse<Boolean> update(@PathVariable("smsCode") String smsCode, @RequestBody SmsInfoDTO smsInfoDTO){
        return service.update(smsCode, smsInfoDTO);
    }



    /**
     * 删除方法
     * @param smsCode 短信唯一标识
     */
    @DeleteMapping("/delete/{smsCode}")
    public ApiResponse delete(@PathVariable("smsCode") String smsCode){
        return service.delete(smsCode);
    }

}
