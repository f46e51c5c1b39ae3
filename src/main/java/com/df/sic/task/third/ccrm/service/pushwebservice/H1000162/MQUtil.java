/*
 * Keeps one shared IBM MQ queue manager connection in static state, plus helpers around it.
 * initEnvironment stores the host, channel, port and fixed settings, sets the queue manager name
 * and connects. connectQM then reuses that connection while it is connected and otherwise builds a
 * new one from the same settings, so initEnvironment must run first. initQueue opens a queue on
 * the shared connection, logging and returning null when MQ refuses, and bytes2HexString renders
 * message ids as hex text.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000162;

import com.ibm.mq.MQException;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MQUtil {

    private static final Logger logger = LoggerFactory.getLogger(MQConsumer.class);

    /*
     * 配置连接选项
     */
    private static final Hashtable<String, Comparable> env = new Hashtable<String, Comparable>();

    /*
     * Queue Manager名称
     */
    private static String queueManagerName;

    /*
     * 定义一个连接句柄，用于存储已建立的连接，以便与其它线程和方法共享。
     */
    public static MQQueueManager queueManager;

    /**
     * Initialize the MQ environment.
     */
    public static void initEnvironment(String hostName, int port, String channel) throws Exception {
        logger.info("初始化MQ服务器环境,ip:{},端口:{},channel:{}", hostName, port, channel);
        // 设置IP
        env.put("hostname", hostName);
        // 设置通道
        env.put("channel", channel);
        // 设置字符编码集
        env.put("CCSID", 1208);
        // 设置端口
        env.put("port", port);
        // 设置传输模式
        env.put("transport", "MQSeries");
        queueManagerName = "GWO.QM";
        connectQM();
    }

    /**
     * 连接Queue Manager
     */
    public static synchronized void connectQM() throws Exception {
        // The method is synchronized, so only one thread at a time can find the connection missing
        // or dropped and replace it.
        if (queueManager == null || !queueManager.isConnected()) {
            queueManager = new MQQueueManager(queueManagerName, env);
        }
    }

    /**
     * 断开链接
     */
    public static void disconnectQM() throws Exception {
        if (queueManager != null) {
            queueManager.disconnect();
        }
    }

    /**
     * 初始化队列
     *
     * @param queueName
     * @return
     */
    public static MQQueue initQueue(String queueName) {
        MQQueue queue = null;
        int openOptions = 8209;
        try {
            // Only MQException is caught here; if connectQM never set queueManager, this throws
            // NullPointerException.
            queue = queueManager.accessQueue(queueName, openOptions);
        } catch (MQException e) {
            logger.error("获取队列失败,队列名:{},错误代码:{},错误信息:\n{}", queueName, e.getErrorCode(), e.getMessage());
        }
        return queue;
    }

    /**
     * 初始化队列
     *
     * @param queueName
     * @return
     */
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
     * 将字节数组转换为16进制字符串
     *
     * @param b 字节数组
     * @return 16进制字符串
     */
    public static String bytes2HexString(byte[] b) {
        StringBuilder ret = new StringBuilder();
        for (byte value : b) {
            // Masking with 0xFF maps negative bytes to 0..255. For example, byte -1 gives "ff" and
            // byte 10 gives "a", which is padded to "0a", so each byte adds exactly two
            // characters.
            String hex = Integer.toHexString(value & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret.append(hex.toLowerCase());
        }
        return ret.toString();
    }
}
