/*
 * Keeps one shared IBM MQ queue manager connection for the process, opens queues on it, and
 * renders message ids as hex. initEnvironment must run first: it fills the shared connection
 * properties and manager name that connectQM reads, then connects. Callers reconnect through
 * connectQM and then read the public queueManager field.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100001;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQUtil {

    private static final Logger logger = LoggerFactory.getLogger(MQConsumer.class);

    /**
     * 队列管理器连接参数
     */
    private static final Hashtable<String, Comparable> env = new Hashtable<>();

    /**
     * 队列管理器的名字
     */
    private static String queueManagerName;

    /**
     * 连接队列管理器
     */
    public static MQQueueManager queueManager;

    /**
     * The CCSID is fixed rather than passed in, and a failure in the first connection is thrown to
     * the caller.
     */
    public static void initEnvironment(String hostName, int port, String channel) throws Exception {
        logger.info("初始化MQ服务器环境,ip:{},端口:{},channel:{}", hostName, port, channel);

        env.put("hostname", hostName);
        env.put("channel", channel);
        env.put("CCSID", 1208);
        env.put("port", port);
        env.put("transport", "MQSeries");
        queueManagerName = "GWO.QM";
        connectQM();
    }

    /**
     * Synchronized so concurrent callers perform one check-and-create; a dropped manager is
     * replaced with a new instance rather than reconnected.
     */
    public static synchronized void connectQM() throws Exception {
        if (queueManager == null || !queueManager.isConnected()) {
            queueManager = new MQQueueManager(queueManagerName, env);
        }
    }

    public static void disconnectQM() throws Exception {
        if (queueManager != null) {
            queueManager.disconnect();
        }
    }

    /**
     * Returns null rather than throwing when the queue cannot be opened, so every caller must
     * check for null.
     */
    public static MQQueue initQueue(String queueName) {
        MQQueue queue = null;
        // MQOO_INPUT_AS_Q_DEF | MQOO_OUTPUT | MQOO_FAIL_IF_QUIESCING
        int openOptions = 8209;
        try {
            queue = queueManager.accessQueue(queueName, openOptions);
        } catch (MQException e) {
            logger.error("获取队列失败,队列名:{},错误代码:{},错误信息:\n{}", queueName, e.getErrorCode(), e.getMessage());
        }
        return queue;
    }

    public static MQQueue initQueue(String queueName, int openOptions) {
        MQQueue queue = null;
        try {
            queue = queueManager.accessQueue(queueName, openOptions);
        } catch (MQException e) {
            logger.error("获取队列失败,队列名:{},错误代码:{},错误信息:\n{}", queueName, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
        return queue;
    }

    /**
     * 字节数组转小写十六进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (int value : b) {
            // Bytes widen to int with sign extension, so the mask is needed: byte -1 becomes 255
            // and gives "ff", while byte 10 gives "a", which is padded to "0a" below.
            String hex = Integer.toHexString(value & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex.toLowerCase());
        }
        return ret.toString();
    }
}
