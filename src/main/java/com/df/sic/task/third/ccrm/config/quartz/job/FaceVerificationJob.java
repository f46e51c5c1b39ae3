/*
 * Pushes today's face verification records to an HTTP endpoint. execute fetches the records for
 * the current date through FaceService, splits them into batches of at most pushSize records, and
 * posts each batch as a JSON array to the configured URL. An exception at any step stops the
 * remaining batches and is only logged.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import cn.hutool.core.collection.ListUtil;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;
import com.df.sic.task.third.ccrm.service.face.FaceService;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.time.LocalDate;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 定时唤起人脸验证的定时任务类
 */
@Component
public class FaceVerificationJob implements Job {


    private static final Logger log = LoggerFactory.getLogger(FaceVerificationJob.class);

    @Autowired
    private HisService hisService;

    @Autowired
    private FaceService faceService;

    @Value("${hospital.code}")
    protected String hospitalCode;

    @Value("${hospital.face.verification.url:xx}")
    private String url;

    /**
     * The default 0x7fffffff is Integer.MAX_VALUE, so unless this property is set, all of the
     * day's records go in one batch.
     */
    @Value("${hospital.face.verification.pushSize:0x7fffffff}")
    private Integer pushSize;

    @Value("${hospital.face.verification.type:onlyOnce}")
    private String type;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            log.info("start face verification job ");
            // 当天的人脸验证记录, 每次最多推送 pushSize 条
            List<VerificationDTO> verifications = faceService.getVerificat(LocalDate.now().toString(), null);
            // With 7 records and a pushSize of 3, the partitions are batches of 3, 3 and 1, posted
            // in order.
            for (List<VerificationDTO> part : ListUtil.partition(verifications, pushSize)) {
                sendMsg(part);
            }
            log.info("end to refresh the registerCache");
            log.info("success  face verification ");
        } catch (Exception e) {
            log.error("get registration info failed error:{}", e.getMessage());
        }
    }

    private String sendMsg(List<VerificationDTO> verifications) {
        String json = JSON.toJSONString(verifications);
        log.debug("推送人脸验证信息^verifcations:{}", json);
        // The whole batch is serialized by fastjson as the request body, and the response text
        // from doPost is returned to the caller.
        return HttpUtils.doPost(url, json);
    }
}
