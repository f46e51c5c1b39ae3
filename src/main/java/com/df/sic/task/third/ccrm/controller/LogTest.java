/*
 * Spring REST endpoints under /log/test that produce log output on demand. One inserts a fixed
 * SmsInfo row through the mapper, two log and then throw, and two write 10,000 lines at info or
 * error level.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.common.exception.BusinessException;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SmsInfoMapper;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/log/test")
public class LogTest {

    private static final Logger log = LoggerFactory.getLogger(LogTest.class);

    @Autowired
    private SmsInfoMapper smsInfoMapper;

    @GetMapping("/getMaxId")
    public String mappertest(){
        //第一步,新增
        SmsInfo entity = new SmsInfo();
        // Every call builds the same entity, with id 11 and a constant sendType string.
        entity.setId(11l);
        entity.setSendType("ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss");

        smsInfoMapper.insert(entity);
        log.info("获取maxId");
        return "s";
    }

    @GetMapping("/E")
    public String testE() throws Exception {
        log.info("直接打印异常了");
        // A checked Exception leaves the handler and is passed to Spring's error handling.
        throw  new Exception("异常信息");

    }

    /**
     * Logs at info, debug and error, then throws BusinessException. The debug line appears only
     * when debug is enabled for this logger.
     */
    @GetMapping
    public String test(){
        // 1.打印info级别日志
        log.info("info日志");
        // 2. 打印debug 级别日志
        log.debug("debug日志");
        //3.打印error 级别日志
        log.error("error日志");
        //造成一个异常 看日志
        throw new BusinessException("异常日志");
    }

    // 循环输出大量日志
    @GetMapping("/info/big")
    public void testInfoBig(){
        // The i sits inside the string literal, so all 10,000 lines are identical.
        for (int i = 0 ; i < 10000; i++){
            log.info("info日志------------------------i");
        }

    }

    @GetMapping("/error/big")
    public void testErrorBig(){
        // Same loop at error level, and the message text still says info.
        for (int i = 0 ; i < 10000; i++){
            log.error("info日志------------------------i");
        }

    }

}
