/*
 * Passes single sign-on login, token check and logout requests to CommonsService. answer turns
 * each result into an ApiResponse, and a null result becomes a 401 failure. Login reads a JSON
 * body. The token check and logout bind SsoReq from request parameters and copy only its token
 * into a new SsoQuery.
 */
package com.df.sic.task.third.ccrm.controller.v3;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.req.SsoReq;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.SsoQuery;
import com.df.spi.hospital.domain.common.vo.SsoVo;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description:单点登录
 */
@RestController
@RequestMapping("/v3/sso")
public class SsoController {
    private static final Logger logger = LoggerFactory.getLogger(SsoController.class);

    @Resource
    private CommonsService commonsService;

    /**
     * @Description:系统登录
     * @param req 系统登录请求参数
     * @return
     * ApiResponse<SsoVo>
     */
    @PostMapping("system/login")
    public ApiResponse<SsoVo> systemLogin(@RequestBody SsoQuery req){
        logger.info("单点登录登入入参：{}", JSON.toJSONString(req));
        return answer(commonsService.SystemLogin(req), "单点登录");
    }

    /**
     * @Description: 单点登录token时效校验
     * @param req token 时效校验请求参数
     * @return null
     */
    @PostMapping("token/verificate")
    public ApiResponse<SsoVo> tokenVerificate(SsoReq req){
        logger.info("单点登录token时效校验入参：{}", JSON.toJSONString(req));

        return answer(commonsService.tokenVerificate(query(req)), "token校验");
    }
    /**
     * @Description: 单点登录登出
     * @return null
     */
    @PostMapping("system/logout")
    public ApiResponse<SsoVo> systemLogout(SsoReq req){
        logger.info("单点登录登出");
        return answer(commonsService.SystemLogout(query(req)), "登出");
    }

    private static SsoQuery query(SsoReq req) {
        // Only the token is carried over, so no other SsoReq field reaches the service.
        SsoQuery query = new SsoQuery();
        query.setToken(req.getToken());
        return query;
    }

    /** 集团平台拒绝时 (无应答数据) 为失败 */
    private static ApiResponse<SsoVo> answer(SsoVo vo, String action) {
        // A null result means the platform gave no answer, so the response is code 401 with the
        // action name prefixed. Example: a null from SystemLogout yields 401 with the text 登出未通过.
        // Any non-null SsoVo is wrapped as success unchanged.
        return vo == null ? ApiResponse.failed(401, action + "未通过") : ApiResponse.success(vo);
    }


}
