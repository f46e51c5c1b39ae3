/*
 * Polls the PACS report queue without end and saves each message with the PACS data type. run
 * calls doJob and pauses 30 seconds after each return or failure. doJob reconnects via MQUtil,
 * opens the queue and loops over consume until an exception stops it. Each consume call gets one
 * message, passes it with its hex message id to H1000162MessageService and commits. MQ errors are
 * backed out in doJob, and save errors in consume.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000162;

import com.df.sic.common.util.StringUtils;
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

public class PatientPacsReportInfoTask {

    private static final Logger logger = LoggerFactory.getLogger(PatientPacsReportInfoTask.class);

    /**
     * MQ消息保存及发送MQ消息给服务
     */
    private static H1000162MessageService h1000162MessageService = SpringContextHolder.getBean(H1000162MessageService.class);

    /**
     * doJob overwrites this after every connectQM, and consume is called only from doJob, so it
     * always uses the refreshed connection.
     */
    private static MQQueueManager queueManager = MQUtil.queueManager;

    private static String QUEUE_BS320 = "OUT.S076.BS320.LQ";

    public static void run() {
        while (true) {
            try {
                doJob();
                Thread.sleep(30 * 1000);
            } catch (Exception e) {
                logger.error("PACS任务执行异常,e.message:{}", e.getMessage());
                e.printStackTrace();
                try {
                    Thread.sleep(30 * 1000);
                } catch (InterruptedException ie) {
                    // An interrupt while waiting to retry stops the loop and re-marks the thread
                    // as interrupted.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
    }

    // 循环消费队列消息，出现MQ异常时回滚并关闭队列
    public static void doJob() throws Exception {

        // 连接不可用时重新连接队列管理器
        MQUtil.connectQM();
        queueManager = MQUtil.queueManager;
        // A queue that cannot be opened comes back null, so this round does nothing and run tries
        // again 30 seconds later.
        MQQueue queue = MQUtil.initQueue(QUEUE_BS320);

        MQGetMessageOptions gmo = new MQGetMessageOptions();
        // 等待消息并在同步点下获取
        gmo.options = 3;
        gmo.waitInterval = 1000;
        // 接收消息队列的消息
        if (queue != null) {
            try {
                // There is no normal exit. An MQException lands in the catch below, while a failed
                // save throws IllegalStateException past it; in both cases finally closes the
                // queue.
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
                    // Only these reason codes drop the shared connection, which forces connectQM
                    // to create a fresh one in the next round.
                    queueManager.disconnect();
                }
                e.printStackTrace();
            } finally {
                queue.close();
            }
        }
    }


    private static void consume(MQQueue queue, MQGetMessageOptions gmo) throws MQException {

        logger.info("PACS消费任务开始执行,线程ID:{}", Thread.currentThread().getId());

        // 响应报文
        MQMessage msg = new MQMessage();
        queue.get(msg, gmo); // 消息会被取走并且会从队列删除消息
        // 消息大小
        int dataLength = 0;
        try {
            // A failed length read is only logged, without a stack trace, and dataLength stays 0
            // for the read below.
            dataLength = msg.getDataLength();
            logger.info("PACS消息长度{},线程ID:{}", msg.getDataLength(), Thread.currentThread().getId());
        } catch (IOException e) {
            logger.error("获取PACS消息长度异常:{}", e.getMessage());
        }

        String message = null;

        try {
            message = msg.readStringOfByteLength(dataLength);
        } catch (IOException e) {
            logger.error("PACS消息获取异常,消息长度:{},异常信息:{}", dataLength, e.getMessage());
        }

        String messageId = MQUtil.bytes2HexString(msg.messageId);

        // 消息内容
        if (StringUtils.isNotBlank(message)) {
            try {
                // 保存数据及发送mq消息给其他项目
                h1000162MessageService.saveDataAndSendMq(messageId, message, DataTypeEnum.PACS.getCode(), "1000162");
            } catch (Exception e) {
                logger.error("保存数据库,发送至数据队列失败,{}", e.getMessage());
                e.printStackTrace();
                // The backout runs before the throw so the failed message is not committed; run
                // then catches the wrapped exception and waits before the next doJob.
                queueManager.backout();
                throw new IllegalStateException(e);
            }
        }

        // 提交事务
        queueManager.commit();
    }

}
