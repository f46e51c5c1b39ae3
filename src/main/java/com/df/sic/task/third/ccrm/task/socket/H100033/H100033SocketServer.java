/*
 * Runs an HL7 listener over MLLP that acknowledges each incoming message at once and defers its
 * processing through a JMS queue. When enabled, run builds the HAPI server and registers an
 * application that hands every message to handleMessage. handleMessage pushes the raw text onto
 * the temporary queue from a thread pool and returns an ACK. receiveQueueMsg consumes that queue,
 * wraps each payload as a LIS DataReceive, and currentcyOperation stores it and then publishes a
 * notification holding the stored id and type. handleMessage relies on the static executor that
 * run creates before it starts the server.
 */
package com.df.sic.task.third.ccrm.task.socket.H100033;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.SocketService;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.jms.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * H100033 LIS数据流服务
 */
@Component
public class H100033SocketServer implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(H100033SocketServer.class);

    @Autowired
    SocketService socketService;

    @Value("${dfinfo.ccrm.task.socket.h100033.port:1081}")
    private int socketPort;
    @Value("${dfinfo.ccrm.task.socket.h100033.enable:false}")
    private boolean enable;
    @Value("${hospital.code}")
    private String hospitalCode;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;
    @Autowired
    private DfsicMQMsgSender producer;
    @Autowired
    @Qualifier("dfsic.tempqueue")
    private Queue tempqueue;

    /**
     * Replaced in run when the listener is enabled, so the instance created here is only kept when
     * enable is false.
     */
    private static HapiContext context = new DefaultHapiContext();

    /**
     * HL7 acknowledgement codes written into MSA-1 of replies built by generaterRespMsg.
     */
    private static final String CONFIRM_CODE_REVICE = "AA";//成功
    private static final String CONFIRM_CODE_REFUSE = "AR";//失败
    private static final String CONFIRM_CODE_ERROR = "AE";//错误
    private static final String MSH = "MSH";

    private static final List<String> DEPARTMENT_CODE_LIST = Arrays.asList("12010206","2111020801","140210","11110215","21110208","111101","400701","11110104","211101","21110101","21110104","21110102","31041","3104102","11110102","21110103","90012","3104103","11110105","11110101","9001202","315307","40070101","11110103");

    /**
     * Stays null unless run passes the enable check, but the server that calls handleMessage is
     * only started after this pool exists.
     */
    private static ThreadPoolExecutor executor;

    @Override
    public void run(String... args) throws Exception {
        // Only the HL7 socket is skipped here; Spring still registers the @JmsListener on
        // receiveQueueMsg.
        if(!enable){
            log.info("h100033不需要注册服务");
            return;
        }
        context = new DefaultHapiContext();
        try {
            // Keeps 4 core threads, and extra threads up to 10 are created only once the 1000-slot
            // queue is full; those extra threads end after 60 idle seconds.
            executor = new ThreadPoolExecutor(4, 10, 60, TimeUnit.SECONDS, new ArrayBlockingQueue<>(1000));
            // When all 10 threads are busy and the queue is full, the HAPI thread runs the send
            // itself, so intake slows instead of dropping messages.
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
            // 创建 MLLP 层协议对象，并设置字符集为 UTF-8
            MinLowerLayerProtocol mllp = new MinLowerLayerProtocol();
            mllp.setCharset("UTF-8");
            // 将 MLLP 层协议对象设置到 HAPI 上下文中
            context.setLowerLayerProtocol(mllp);
            // 设置验证上下文，此处选择不进行验证
            context.setValidationContext(ValidationContextFactory.noValidation());

            // 创建服务器，设置不使用加密连接
            boolean useSecureConnection = false;
            HL7Service ourHl7Server = context.newServer(socketPort, useSecureConnection);

            // 创建一个不进行验证的 PipeParser 对象
            PipeParser pipeParser = PipeParser.getInstanceWithNoValidation();

            // 注册应用
            ourHl7Server.registerApplication(new ReceivingApplication<Message>() {
                @Override
                public Message processMessage(Message data, Map<String, Object> map) {
                    return handleMessage(data, map);
                }

                // Accepts every message type, so all inbound HL7 traffic reaches handleMessage.
                public boolean canProcess(Message data) {
                    return true;
                }
            });

            // 启动服务器
            ourHl7Server.startAndWait();
            // Any failure while building or starting the server is only printed below, so the
            // Spring application keeps running without a listener.
            log.info("H100033 LIS  socket channel listening started,socket port:{}", socketPort);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * HL7Service处理已接受的消息
     */
    private Message handleMessage(Message message, Map<String, Object> map) {
        log.debug("接收到的data:{}", JSON.toJSONString(map));
        // The raw text is taken from HAPI's metadata map instead of re-encoding the parsed
        // message. If the key is absent, String.valueOf yields the text "null". The send runs
        // asynchronously, so the ACK below does not confirm that the queue received it.
        String data = String.valueOf(map.get("raw-message"));
        //处理业务消息 推入队列
        executor.execute(()-> producer.sendMessage(tempqueue, data));

        //返回确认消息 表示已接收到消息
        try {
            // Builds an AA acknowledgement from the incoming MSH; on failure the reply falls back
            // to an AE acknowledgement built from the raw text.
            return message.generateACK();
        } catch (HL7Exception e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return generaterRespMsg(CONFIRM_CODE_ERROR, data);
    }

    @JmsListener(destination = "${spring.activemq.tempqueue.name}", containerFactory = "jmsTopicListenerContainerFactory",concurrency = "${dfinfo.dfsic.queue.common.temp-concurrency:1}")
    public void receiveQueueMsg(@Payload String message) throws SdkException {
        log.debug(message);
        // The type is always the LIS code, whatever the message content.
        DataReceive dataReceive = initDataReceive(DataTypeEnum.LIS.getCode(), message);
        currentcyOperation(dataReceive);
    }

    public void currentcyOperation(final DataReceive info) {
        // Inserted before notifying so that the id sent in the DTO refers to a stored row; the id
        // comes from initDataReceive.
        saveDataReceiveMapper.insertData(info);
        //发送mq通知
        DataQueueMessageDTO dto = new DataQueueMessageDTO();
        dto.setDbId(info.getId());
        dto.setType(info.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
    }

    /**
     * Fills the template with the current time (MSH-7), a fresh hyphen-free UUID (MSH-10), the
     * confirm code (MSA-1) and the sender's control id (MSA-2).
     */
    private Message generaterRespMsg(String confirm, String data) {
        // 构造确认消息
        String responeStr = "MSH|^~\\&|DFSIC|DFSIC|EMR|EMR|%s||ACK^R21|%s|P|2.6||||||utf-8\n" +
                "MSA|%s|%s";
        // Splitting MSH on '|' puts the encoding characters at [1], so [9] is MSH-10. For
        // "MSH|^~\&|LIS|H|DFSIC|DFSIC|T||OUL^R21|123|P", [9] is "123".
        int index = 9;
        String msgControlId = null;
        // 读取LIS数据
        try (BufferedReader bd = new BufferedReader(new StringReader(data))) {
            String str;
            // readLine splits on \r, \n or \r\n, so carriage-return-separated segments are read
            // one by one. If several MSH lines appear the last wins; if none appear, MSA-2 is
            // written as "null".
            while ((str = bd.readLine()) != null) {
                String[] array = str.split("\\|");
                String header = array[0]; //HL7报文头
                // 解析MSH段
                if (MSH.equals(header)) {
                    String[] mshArray = str.split("\\|");
                    // An MSH line with fewer than ten fields throws here, and the catch below
                    // makes the whole method return null.
                    msgControlId = mshArray[index];   //消息 ID
                }
            }
            responeStr = String.format(responeStr, LocalDateTimeUtil.format(LocalDateTime.now(), "yyyyMMddHHmmss"), IdUtil.fastSimpleUUID(), confirm, msgControlId);
            PipeParser pipeParser = new PipeParser();
            return pipeParser.parse(responeStr);
        } catch (Exception e) {
            log.error("构造返回消息时,读取医院LIS数据流失败,错误信息:{}", e.getMessage());
            // The null goes back to handleMessage, which returns it to HAPI as the reply.
            return null;
        }
    }


    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        // The hyphenated UUID becomes the database id that currentcyOperation forwards in the
        // notification.
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        // The full raw HL7 text is stored unchanged as the response content.
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }
}
