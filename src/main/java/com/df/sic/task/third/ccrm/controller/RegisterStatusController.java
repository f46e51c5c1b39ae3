/*
 * Exposes a GET endpoint that fetches an external registration status for a visit number through
 * RegisterStatusService and wraps it in an ApiResponse whose code depends on the value returned.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.service.RegisterStatusService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("registerStatus")
public class RegisterStatusController {

    @Autowired
    private RegisterStatusService registerStatusService;

    /**
     * 获取外部挂号单状态
     */
    @GetMapping("/info")
    public ApiResponse<Integer> getRegisterStatusFromSIVF(@RequestParam("visitNumber") String visitNumber) {
        Integer status = registerStatusService.getRegisterStatusFromSIVF(visitNumber);
        // Any non-null status other than 500 is passed back with code 200, so a status of 3 yields
        // code 200 carrying 3. A status of exactly 500 is treated as a server failure and gets
        // code 500, and a null status falls through to code 204 with null data.
        if (status != null && status != 500) {
            return new ApiResponse<>(200L, "请求成功", status);
        }else if (status != null && status == 500) {
            return new ApiResponse<>(500L, "请求失败，请检查 SIVF 服务器问题", status);
        }else {
            return new ApiResponse<>(204L, "请求成功，但是没有返回数据", status);
        }

    }
}
