/*
 * Sends SMS messages to the message queue by two paths: a Spring cron job that periodically
 * resends the records the service reports as failed, and a background thread started at boot that
 * takes delayed messages from the shared static DelayQueue and sends each once its resend time has
 * passed. Any code can schedule a delayed send by adding to SMS_3_QUEUE, but the consuming thread
 * exists only after run has been called at startup.
 */
package com.df.sic.task.third.ccrm.task;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SmsExtInfoMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsExtInfo;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.service.SmsInfoService;

import java.util.Date;
import java.util.List;
import java.util.concurrent.DelayQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 处理短信发送 定时任务
 */
@Component
public class SmsInfoTask implements ApplicationRunner{

	private static final Logger logger = LoggerFactory.getLogger(SmsInfoTask.class);

    // 延时发送的短信队列，由启动时创建的线程消费
    public static final DelayQueue<SmsQueueMessageDTO> SMS_3_QUEUE = new DelayQueue<>();

    @Autowired
    private SmsInfoService smsInfoService;
    @Autowired
    private SmsExtInfoMapper smsExtInfoMapper;

    /**
     * Read from dfinfo.sms.enabled with no default, so the property must be set; when it is false
     * the failed-SMS resend job returns without doing any work.
     */
    @Value("${dfinfo.sms.enabled}")
    private Boolean enabled;

    public static void main(String[] args) throws InterruptedException {
        long date = System.currentTimeMillis();

        SmsQueueMessageDTO s1 = new SmsQueueMessageDTO();
        s1.setRstime(new Date(date + 10000));

        SmsQueueMessageDTO s2 = new SmsQueueMessageDTO();
        s2.setRstime(new Date(date+ 9922));

        SmsQueueMessageDTO s3 = new SmsQueueMessageDTO();
        s3.setRstime(new Date(date+ 1000222));

        SmsQueueMessageDTO s4 = new SmsQueueMessageDTO();
        s4.setRstime(new Date(date+ 10));

        SmsQueueMessageDTO s5 = new SmsQueueMessageDTO();
        s5.setRstime(new Date(date));
        SMS_3_QUEUE.add(s1);
        SMS_3_QUEUE.add(s2);
        SMS_3_QUEUE.add(s3);
        SMS_3_QUEUE.add(s4);
        SMS_3_QUEUE.add(s5);
        while (true) {
            System.out.println(1);
        }
    }

    /**
     * 以cron方式定时查询SmsInfo表中发送失败的记录，重新发送到消息队列中
     */
    @Scheduled(cron = "0 0/3 * * * ?")
    public void executeErrorSms() {
        // With this cron the job fires at second 0 of every third minute counted from minute 0,
        // e.g. 10:00:00, 10:03:00, 10:06:00, and the enabled flag is checked on each firing.
        if (!enabled) {return;}
        logger.info("信息失败重发任务开始...");
        List<SmsInfo> smsInfos = smsInfoService.selectErrorSmsList();
        for (SmsInfo smsInfo : smsInfos) {
            logger.info("信息失败重发^smsInfo:{}", smsInfo);
            LambdaQueryWrapper<SmsExtInfo> queryWrapper = new LambdaQueryWrapper();
            queryWrapper.eq(SmsExtInfo::getSmsInfoId, smsInfo.getId());
            // selectOne expects at most one extension row per SMS id: MyBatis-Plus throws when
            // several rows match, and null is passed on when none does.
            SmsExtInfo smsExtInfo = smsExtInfoMapper.selectOne(queryWrapper);
            smsInfoService.sendToMq(smsInfo, smsExtInfo);
        }
        logger.info("信息失败重发任务结束...");
    }

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // A plain thread runs the consumer loop for the rest of the process, so messages added
        // before startup simply wait in the queue until this point.
        new Thread(() -> handleSmsInfo(SMS_3_QUEUE)).start();
    }

    private void handleSmsInfo(DelayQueue<SmsQueueMessageDTO> sms3Queue) {
        SmsQueueMessageDTO smsQueueMessageDTO = null;
        while (true) {
            // take(): 获取并移除此队列的头部，在元素变得可用之前一直等待
            try {
                // take blocks until the head element's delay has expired, as reported by
                // SmsQueueMessageDTO's getDelay.
                smsQueueMessageDTO = sms3Queue.take();
            } catch (InterruptedException e) {
                // 被中断时记录日志，继续循环
                logger.error("从sms3Queue队列中获取元素失败^msg:{}", e.getMessage());
            }
            if (smsQueueMessageDTO != null) {
                // 1、判断消息的延时时间大于当前时间，                    则重新加入延时队列
                // 2、如果消息的延时时间小于（或等于） 当前时间，满足条件，则发送消息
                if (smsQueueMessageDTO.getRstime().compareTo(new Date()) > 0) {
                    sms3Queue.add(smsQueueMessageDTO);
                } else {
                    smsInfoService.sendToMq(smsQueueMessageDTO);
                }
            }
        }
    }

}
