/*
 * Takes messages from one MQ queue in a polling loop and stores each body through
 * H100001MessageService with the LIS data type code and its hex message id. run invokes doJob,
 * logs any failure and sleeps 30 seconds before the next pass. doJob makes sure MQUtil holds a
 * live connection, opens the queue with syncpoint gets and calls consume until an exception stops
 * it. consume commits after each handled message and backs out when the save fails, so that
 * message is read again on a later pass.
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

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LIS检查
 */
public class PatientLisReportInfoTask {

    private static final Logger logger = LoggerFactory.getLogger(PatientLisReportInfoTask.class);

    private static H100001MessageService h100001MessageService = SpringContextHolder.getBean(H100001MessageService.class);

    private static MQQueueManager queueManager = MQUtil.queueManager;
    private static String QUEUE_BS319 = "OUT.S063.BS319.LQ";

    public static void run() {
        try {
            while (true) {
                try {
                    doJob();
                } catch (Exception e) {
                    logger.error("LIS任务执行异常,e.message:{}", e.getMessage());
                    e.printStackTrace();
                }
                // Outside the inner try, so an interrupt during the sleep ends the task through
                // the outer catch.
                Thread.sleep(30 * 1000);
            }
        } catch (Exception e) {
            logger.error("LIS任务执行异常,e.message:{}", e.getMessage());
            e.printStackTrace();
        }
    }

    public static void doJob() throws Exception {

        // 连接不可用时重新连接队列管理器
        MQUtil.connectQM();
        queueManager = MQUtil.queueManager;
        MQQueue queue = MQUtil.initQueue(QUEUE_BS319);

        MQGetMessageOptions gmo = new MQGetMessageOptions();
        // MQGMO_WAIT | MQGMO_SYNCPOINT
        gmo.options = 3;
        // Together with the wait option, get blocks for at most 1000 ms per call before failing
        // with MQException.
        gmo.waitInterval = 1000;
        if (queue != null) {
            try {
                // Normally left when get times out on an empty queue; the MQException is handled
                // below and the pass ends.
                while (true) {
                    consume(queue, gmo);
                }
            } catch (MQException e) {
                try {
                    queueManager.backout();
                } catch (MQException ex) {
                    logger.error("事务回滚失败,异常消息:{}", ex.getMessage());
                    ex.printStackTrace();
                }
                if (e.reasonCode == 2537 ||
                        e.reasonCode == 2009 ||
                        e.reasonCode == 2273 ||
                        e.reasonCode == 2528 ||
                        e.reasonCode == 2161 ||
                        e.reasonCode == 2016) {
                    logger.error("队列管理器连接不可用，需要重新创建队列管理器连接! 错误码:{},原因:{}", e.reasonCode, e.getMessage());
                    // Drops the connection so that connectQM's isConnected check fails on the next
                    // pass and a new manager is created.
                    queueManager.disconnect();

                }
                e.printStackTrace();
            } finally {
                queue.close();
            }
        }
    }

    private static void consume(MQQueue queue, MQGetMessageOptions gmo) throws MQException {
        logger.info("LIS消费任务开始执行,线程ID:{}", Thread.currentThread().getId());
        MQMessage msg = new MQMessage();
        queue.get(msg, gmo);

        // 获取消息的长度 并且根据长度接受消息内容
        int dataLength = 0;
        try {
            dataLength = msg.getDataLength();
            // Calls getDataLength again only for logging; if this second call throws, dataLength
            // already holds the first result.
            logger.info("LIS消息长度{},线程ID:{}", msg.getDataLength(), Thread.currentThread().getId());
        } catch (IOException e) {
            logger.error("获取LIS消息长度异常:{}", e.getMessage());
            e.printStackTrace();
        }

        String message = null;
        try {
            message = msg.readStringOfByteLength(dataLength);
        } catch (IOException e) {
            logger.error("LIS消息获取异常,消息长度:{},异常信息:{}", dataLength, e.getMessage());
            e.printStackTrace();
        }

        // Taken from the message descriptor filled in by get; for example, id bytes 0x0A 0xFF
        // become "0aff".
        String messageId = MQUtil.bytes2HexString(msg.messageId);
        if (StringUtils.isNotBlank(message)) {
            try {
                h100001MessageService.saveDataAndSendMq(messageId, message, DataTypeEnum.LIS.getCode(), "100001");
            } catch (Exception e) {
                logger.error("保存数据库,发送至数据队列失败,{}", e.getMessage());
                e.printStackTrace();
                queueManager.backout();
                throw new IllegalStateException(e);
            }
        }
        // Runs after a save or after a blank body, so blank messages are removed without being
        // stored.
        queueManager.commit();
    }

}
