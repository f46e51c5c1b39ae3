/*
 * Declares four in-memory Guava caches as named beans, and each entry expires a fixed time after
 * it was written, however often it is read. The registration cache and the call-request cache take
 * their expiry in seconds from properties, with defaults of 600 and 10. The medicine stock cache
 * reuses the call-request expiry, and the token cache is fixed at 90 minutes. Consumers inject
 * these caches by bean name; for example, the medicine stock job writes into medalRepCache under
 * the name medicalRepCache.
 */
package com.df.sic.task.third.ccrm.config;

import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GuavaCacheConfig {

    private final static Logger logger = LoggerFactory.getLogger(GuavaCacheConfig.class);

    @Value("${dfinfo.dfsic.cache.register.expire_time:600}")
    private Long registerCacheExpireTime;

    @Value("${dfinfo.dfsic.cache.call_request.expire_time:10}")
    private Long callRequestCacheExpireTime;

    /**
     * Holds at most 7 keys, so adding an eighth evicts one. Each removal, whether by expiry,
     * eviction or explicit invalidation, is logged with its key and cause.
     */
    @Bean("registerCache")
    public Cache<String, List<PatientRegistrationInfoVO>> registerCache() {
        return CacheBuilder
                .newBuilder()
                .expireAfterWrite(registerCacheExpireTime, TimeUnit.SECONDS)
                .maximumSize(7)
                .initialCapacity(7)
                .removalListener(m -> logger.info("挂号信息缓存被移除,key:{},移除原因:{}", m.getKey(), m.getCause()))
                .build();
    }

    @Bean("callRequestCache")
    public Cache<String, String> callRequestCache() {
        return CacheBuilder
                .newBuilder()
                .expireAfterWrite(callRequestCacheExpireTime, TimeUnit.SECONDS)
                .maximumSize(1000)
                .initialCapacity(500)
                .build();
    }

    /**
     * Shares callRequestCacheExpireTime, so with the default setting an entry lives 10 seconds,
     * and changing that property changes both caches.
     */
    @Bean("medicalRepCache")
    public Cache<String, List<MedicineRepertoryVO>> mediCalStockCache() {
        return CacheBuilder
                .newBuilder()
                .expireAfterWrite(callRequestCacheExpireTime, TimeUnit.SECONDS)
                .maximumSize(1000)
                .initialCapacity(500)
                .build();
    }

    /**
     * 90 * 60 = 5400 seconds, so a token is dropped 90 minutes after it was put.
     */
    @Bean("tokenRepCache")
    public Cache<String, String> tokenCache() {
        return CacheBuilder
                .newBuilder()
                .expireAfterWrite(90 * 60, TimeUnit.SECONDS)
                .maximumSize(1000)
                .initialCapacity(500)
                .build();
    }
}
