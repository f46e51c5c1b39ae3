/*
 * Base class for SMS queue handling. It publishes SMS messages to a JMS queue, and when a message
 * is consumed it checks whether the message is due, claims its rows through
 * SmsInfoService.tryProcess, sends, and records the result. process returns false when a message
 * is not yet due or a batch claimed nothing, and true otherwise. A lazily built JdbcTemplate is
 * kept per instance.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.service.SmsInfoService;
import com.df.sic.task.third.ccrm.task.SmsInfoTask;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.spi.hospital.api.common.domain.common.config.DbInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public abstract class AbstractSmsMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(AbstractSmsMsgProcesser.class);

    @Value("${hospital.code}")
    protected String hospitalCode;

    @Autowired
    protected DfsicMQMsgSender producer;
    @Autowired
    @Qualifier("dfsic.smsQueue")
    protected Queue smsQueue;

    @Autowired
    protected SmsInfoService smsInfoService;

    /**
     * Created once by getJdbcTemplate and then shared by all later calls on this instance.
     */
    protected JdbcTemplate jdbcTemplate;

    /**
     * 时间判断后调用发送短信
     * @param msg
     * @return
     */
    public boolean process(SmsQueueMessageDTO msg) {

        //获取当前时间 判断当前时间是否大于短信发送时间
        //获取时间差
        long timeDiff = msg.getRstime().getTime() - new Date().getTime();
        //时差大于0 且小于360秒的任务存入延时队列
        if(timeDiff > 0 && timeDiff < 360000) {
            // Example: rstime 120 s ahead gives timeDiff 120000, so the message is added to
            // SmsInfoTask.SMS_3_QUEUE and process returns false below; 600 s ahead gives 600000,
            // which is not queued but still returns false.
            SmsInfoTask.SMS_3_QUEUE.add(msg);
        }
        //时差大于0 不立即发送
        if(timeDiff > 0) {
            return false;
        }

        // Holds only the mobiles whose row was claimed by tryProcess, mapped to their row id; it
        // drives both the joined mobile list and the later status update.
        HashMap<String, Long> mobilesMap = new HashMap<>();
        //判断当前信息为多个号码群发还是单个号码发送
        boolean isBatch = msg.getDbId() == null && CollectionUtil.isNotEmpty(msg.getMobilesMap());

        if (isBatch) {
            for (Map.Entry<String, Long> entity : msg.getMobilesMap().entrySet()) {
                Long dbId = entity.getValue();
                boolean result =  smsInfoService.tryProcess(dbId);
                if (result) {
                    mobilesMap.put(entity.getKey(), dbId);
                }
            }

            //没有需要发送的号码则直接返回false
            if (mobilesMap.size() == 0) {
                return false;
            }

            Set<String> mobileSet = mobilesMap.keySet();
            // Key order comes from the HashMap, so the comma-separated mobile string has no fixed
            // order.
            String mobiles = String.join(",",mobileSet);
            msg.setMobile(mobiles);
        } else {
            boolean result =  smsInfoService.tryProcess(Long.valueOf(msg.getDbId()));
            //无需发送 直接返回
            if(!result) {
                // A single row that tryProcess refuses is reported as done, whereas a batch with
                // no claimed rows returns false above.
                return true;
            }
        }
        //发送短信
        SmsInfoResponse response = this.excuteSendSms(msg);
        logger.info("获取发送短信返回状态信息^response:{}", response);
        // Batch updates pass a null id with the claimed map; single updates pass the row id with a
        // null map.
        if (isBatch) {
            //更新短信表发送状态
            smsInfoService.updateResult(null, response, mobilesMap);
        } else {
            //更新短信表发送状态
            smsInfoService.updateResult(Long.valueOf(msg.getDbId()), response,null);
        }
        return true;
    }

    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        // Returns null at this level, so process passes a null response to updateResult unless a
        // subclass overrides this.
        return null;
    }

    /**
     * 批量发送短信到队列
     * @param smsQueueMessageDtoList
     */
    public void putDataToMq(List<SmsQueueMessageDTO> smsQueueMessageDtoList) {
        logger.info("发送短信至队列^smsDataList:{}", smsQueueMessageDtoList);
        // Sorts by sendPriority in descending order, so priorities 1, 3, 2 are published as 3, 2,
        // 1.
        smsQueueMessageDtoList.stream().sorted((s1, s2) -> {
            return s2.getSendPriority().compareTo(s1.getSendPriority());
        }).forEach(smsQueueMessageDto -> {
            //放入到mq 队列里
            Object o = JSONArray.toJSON(smsQueueMessageDto);
            producer.sendMessage(smsQueue,o.toString());
        });

    }

    /**
     * 判断数据是否需要校验
     * @param smsInfoDTO
     * @return 默认不校验，返回true
     */
    public boolean validSmsInfo(SmsInfoDTO smsInfoDTO) {
        logger.info("不需要校验患者信息!");
        return true;
    }

    /**
     * synchronized keeps two threads from both building a template; config is read only on the
     * first call and ignored afterwards. DriverManagerDataSource opens a new connection for each
     * request instead of pooling.
     */
    protected synchronized JdbcTemplate getJdbcTemplate(DbInfo config) {

        if (jdbcTemplate == null) {
            DriverManagerDataSource ds = new DriverManagerDataSource(
                    config.getJdbcUrl(), config.getUserName(), config.getPassword());
            ds.setDriverClassName(config.getDriver());
            jdbcTemplate = new JdbcTemplate(ds);
        }
        return jdbcTemplate;
    }

    public String executeParamMap(Map<String, String> paramMap, SmsInfo smsInfo) {
        return null;
    }
}
