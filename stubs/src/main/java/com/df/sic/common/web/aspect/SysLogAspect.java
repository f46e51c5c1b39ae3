// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.web.aspect;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.validation.BindingResult;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

import com.alibaba.fastjson.JSON;
import com.df.sic.common.web.annotation.SysLog;
import com.df.sic.common.web.domain.entity.SysLogEntity;
import com.df.spi.hospital.api.common.event.SysLogEvent;

/**
 * 标注 @SysLog 的方法执行后 (正常或异常) 发布 SysLogEvent, source 为 SysLogEntity 的 JSON
 */
@Aspect
public class SysLogAspect {
    private static final Logger logger = LoggerFactory.getLogger(SysLogAspect.class);

    private final ApplicationEventPublisher publisher;

    public SysLogAspect(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    @Around("@annotation(sysLog)")
    public Object around(ProceedingJoinPoint point, SysLog sysLog) throws Throwable {
        SysLogEntity entity = new SysLogEntity();
        entity.setTitle(sysLog.value());
        entity.setMethod(point.getSignature().getDeclaringTypeName() + "." + point.getSignature().getName());
        entity.setParams(params(point.getArgs()));
        entity.setOperateTime(LocalDateTime.now());
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
            entity.setRequestUri(request.getRequestURI());
        }
        long start = System.currentTimeMillis();
        try {
            return point.proceed();
        } catch (Throwable e) {
            entity.setException(e.getClass().getName() + ": " + e.getMessage());
            throw e;
        } finally {
            entity.setCostTime(System.currentTimeMillis() - start);
            publisher.publishEvent(new SysLogEvent(JSON.toJSONString(entity)));
        }
    }

    /** 参数的 JSON (略去请求、响应、上传文件与校验结果) */
    private static String params(Object[] args) {
        List<Object> values = new ArrayList<>();
        for (Object arg : args) {
            if (!(arg instanceof ServletRequest || arg instanceof ServletResponse || arg instanceof MultipartFile
                    || arg instanceof BindingResult)) {
                values.add(arg);
            }
        }
        try {
            return JSON.toJSONString(values);
        } catch (RuntimeException e) {
            logger.warn("操作日志参数无法转为JSON: {}", e.getMessage());
            return null;
        }
    }
}
