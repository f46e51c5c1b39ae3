/*
 * Runs a caller-supplied task on the dfAsyncServiceExecutor pool and logs any failure, so the
 * caller gets neither a result nor an exception back.
 */
package com.df.sic.task.third.ccrm.service.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

import com.df.sic.task.third.ccrm.domain.funtional.ExecutorFunctional;
import com.df.sic.task.third.ccrm.service.AsyncService;

/**
 * 在 dfAsyncServiceExecutor 线程池中执行任务
 */
@Service("asyncService")
public class AsyncServiceImpl implements AsyncService {
    private static final Logger logger = LoggerFactory.getLogger(AsyncServiceImpl.class);

    @Override
    @Async("dfAsyncServiceExecutor")
    public void executeAsync(ExecutorFunctional executorFunctional) throws Exception {
        try {
            executorFunctional.execute();
        } catch (Exception e) {
            logger.error("异步任务执行失败^msg:{}", e.getMessage(), e);
        }
    }
}
