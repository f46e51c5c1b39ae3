/*
 * Drains one MQ queue under a syncpoint and hands each non-blank message body to
 * H100001MessageService under the HIS_MEDICAL_RECORD data type code. run calls doJob every 30
 * seconds. doJob connects, opens the queue and calls consume until an MQException ends the loop.
 * consume saves one message and commits it, or backs out when the save fails. doJob must set the
 * shared queueManager field before consume uses it.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.H100001MessageService;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.impl.SpringContextHolder;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.constants.CMQC;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HIS病历MQ消息
 *
 */
public class PatientMrecInfoTask {
    private static final Logger logger = LoggerFactory.getLogger(PatientMrecInfoTask.class);
    private static H100001MessageService h100001MessageService;
    /**
     * Set again in doJob after each connect, and consume commits and backs out through it.
     */
    private static MQQueueManager queueManager = MQUtil.queueManager;

    private static String QUEUE_BS333 = "OUT.S063.BS333.LQ";


    static {
        // Runs once when the class initializes, so the Spring bean must exist before run is first
        // called.
        h100001MessageService = SpringContextHolder.getBean(H100001MessageService.class);
    }


    public static void run(){
        try {
            while(true){
                try {
                    doJob();
                } catch (Exception e) {
                    logger.error("HIS_MREC任务执行异常,e.message:{}",e.getMessage());
                    e.printStackTrace();
                }
                Thread.sleep(30000);
            }
        } catch (Exception e) {
            logger.error("HIS_MREC任务执行异常,e.message:{}",e.getMessage());
            e.printStackTrace();
        }
    }

    public static void doJob() throws Exception {
        // 连接不可用时重新连接队列管理器
        MQUtil.connectQM();
        queueManager = MQUtil.queueManager;
        MQQueue queue = MQUtil.initQueue(QUEUE_BS333);
        MQGetMessageOptions gmo = new MQGetMessageOptions();
        // SYNCPOINT keeps a message that get has read on the queue until commit, and WAIT makes
        // get block for up to waitInterval.
        gmo.options = CMQC.MQGMO_SYNCPOINT | CMQC.MQGMO_WAIT;
        // This is 1000 ms; if nothing arrives in that time, get throws MQException, which is how
        // the loop normally ends on an empty queue.
        gmo.waitInterval = 1000;
        if(queue != null){
            try {
                for(;;){
                    consume(queue,gmo);
                }
            } catch (MQException e) {
                try {
                    queueManager.backout();
                }catch (MQException em){
                    logger.error("事务回滚失败,异常消息:{}", em.getMessage());
                    em.printStackTrace();
                }
                // Only these six reason codes disconnect; any other MQException, such as that
                // empty-queue timeout, keeps the connection.
                if (e.reasonCode == 2537||e.reasonCode==2009||e.reasonCode == 2273
                        ||e.reasonCode == 2528||e.reasonCode == 2161||e.reasonCode == 2016 ){
                    logger.error("队列管理器连接不可用，需要重新创建队列管理器连接! 错误码:{},原因:{}", e.reasonCode, e.getMessage());
                    queueManager.disconnect();
                }
                e.printStackTrace();
            } finally{
                queue.close();
            }
        }
    }

    private static void consume(MQQueue queue,MQGetMessageOptions gmo) throws MQException {
        logger.info("HIS_MREC消费任务开始执行,线程ID:{}",Thread.currentThread().getId());
        MQMessage msg = new MQMessage();
        queue.get(msg, gmo);

        // Stays 0 if reading the length fails, so zero bytes are read next.
        int dataLength = 0;
        try {
            dataLength = msg.getDataLength();
            logger.info("HIS_MREC消息长度{},线程ID:{}",msg.getDataLength(),Thread.currentThread().getId());
        } catch (IOException e) {
            logger.error("获取HIS_MREC消息长度异常:{}",e.getMessage());
            e.printStackTrace();
        }

        String message = null;
        try {
            message = msg.readStringOfByteLength(dataLength);
        } catch (IOException e) {
            logger.error("HIS_MREC消息获取异常,消息长度:{},异常信息:{}",dataLength,e.getMessage());
            e.printStackTrace();
        }

        String messageId = MQUtil.bytes2HexString(msg.messageId);
        // A null or blank body skips saving but still reaches commit, so the message is removed
        // without being saved.
        if (StringUtils.isNotBlank(message)){
            try {
                h100001MessageService.saveDataAndSendMq(messageId, message, DataTypeEnum.HIS_MEDICAL_RECORD.getCode(),"100001");
            } catch (Exception e) {
                logger.error("保存数据库,发送至数据队列失败,{}", e.getMessage());
                e.printStackTrace();
                queueManager.backout();
                // doJob does not catch this, so run logs it and, after its sleep, gets the
                // backed-out message again.
                throw new IllegalStateException(e);
            }
        }
        queueManager.commit();

    }
}
