/*
 * MVC interceptor that guards handlers marked @RequireAuth, on the method or its class, by
 * checking the token header through CommonsService.tokenVerificate. A blank header or a null
 * verification result ends the request with a 401 JSON body written straight to the response.
 */
package com.df.sic.task.third.ccrm.config;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.util.StringUtils;
import com.df.sic.common.web.annotation.RequireAuth;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.domain.common.query.SsoQuery;

import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 鉴权拦截器: 标注 @RequireAuth 的接口须在请求头 token 中携带集团平台登录得到的 token, 经集团平台校验有效后放行
 */
public class AuthInterceptor implements HandlerInterceptor {

    private static final Logger logger = LoggerFactory.getLogger(AuthInterceptor.class);

    public static final String TOKEN_HEADER = "token";

    /**
     * Field injection happens only when the interceptor is itself a Spring bean; a plain new
     * instance leaves this null.
     */
    @Autowired
    private CommonsService commonsService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Static resources and other handlers that are not controller methods pass without any
        // check.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // An annotation on either the method or the controller class is enough to require a token.
        if (!handlerMethod.hasMethodAnnotation(RequireAuth.class)
                && !handlerMethod.getBeanType().isAnnotationPresent(RequireAuth.class)) {
            return true;
        }
        String token = request.getHeader(TOKEN_HEADER);
        if (StringUtils.isBlank(token)) {
            return refuse(response, "请求头缺少token");
        }
        SsoQuery query = new SsoQuery();
        query.setToken(token);
        // Any non-null result counts as valid; its content is not inspected.
        if (commonsService.tokenVerificate(query) == null) {
            logger.info("token校验未通过^uri:{}", request.getRequestURI());
            return refuse(response, "token无效或已过期");
        }
        return true;
    }

    /**
     * Writes the error body itself and returns false, so Spring skips the handler and the later
     * interceptors.
     */
    private boolean refuse(HttpServletResponse response, String message) throws Exception {
        response.setStatus(HttpStatus.UNAUTHORIZED.value());
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(StandardCharsets.UTF_8.name());
        response.getWriter().write(JSON.toJSONString(ApiResponse.failed(HttpStatus.UNAUTHORIZED.value(), message)));
        return false;
    }
}
