/*
 * Defines the shared async thread pool used under the name dfAsyncServiceExecutor.
 */
package com.df.sic.task.third.ccrm.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * 异步线程池 dfAsyncServiceExecutor
 */
@Configuration
public class AsyncExecutorConfig {

    @Bean("dfAsyncServiceExecutor")
    public ThreadPoolTaskExecutor dfAsyncServiceExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(8);
        executor.setMaxPoolSize(16);
        // Threads beyond 8 are created only after 1000 tasks are queued; once 16 threads are busy
        // and the queue is full, the default policy rejects further tasks with an exception.
        executor.setQueueCapacity(1000);
        executor.setThreadNamePrefix("dfAsync-");
        executor.initialize();
        return executor;
    }
}
