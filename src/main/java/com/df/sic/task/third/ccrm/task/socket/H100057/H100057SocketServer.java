/*
 * Runs an HL7 v2 listener on startup, when enabled, and turns each inbound message into a stored
 * record plus a queue notice. The HAPI server, built on a static context with a bounded thread
 * pool, MLLP framing in UTF-8 and no validation, hands every message to handleMessage.
 * handleMessage reads the raw text, classifies it as LIS or PACS from header tokens, and passes
 * matches to pushData. pushData saves a DataReceive row and then publishes its id and type over
 * MQ. Every message gets an ACK back, whatever its type.
 */
package com.df.sic.task.third.ccrm.task.socket.H100057;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.app.HL7Service;
import ca.uhn.hl7v2.app.ServerConfiguration;
import ca.uhn.hl7v2.llp.MinLowerLayerProtocol;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.protocol.ReceivingApplication;
import ca.uhn.hl7v2.protocol.ReceivingApplicationException;
import ca.uhn.hl7v2.validation.impl.ValidationContextFactory;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.SocketService;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * H100057 LIS-PACS数据流服务
 */
@Component
public class H100057SocketServer implements CommandLineRunner {

    private static final Logger log = LoggerFactory.getLogger(H100057SocketServer.class);

    @Autowired
    SocketService socketService;

    @Value("${dfinfo.ccrm.task.socket.h100057.host:127.0.0.1}")
    private String socketHost;
    @Value("${dfinfo.ccrm.task.socket.h100057.port:1081}")
    private int socketPort;
    @Value("${dfinfo.ccrm.task.socket.h100057.enable:false}")
    private boolean enable;

    private static final String CONFIRM_CODE_REVICE = "AA";//成功
    private static final String CONFIRM_CODE_REFUSE = "AR";//失败
    private static final String CONFIRM_CODE_ERROR = "AE";//错误

    @Value("${hospital.code}")
    private String hospitalCode;
    private static final DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    /**
     * Shared by all instances; run replaces it with a fresh context before configuring it, and
     * closes it if startup fails.
     */
    private static HapiContext context = new DefaultHapiContext();

    @Override
    public void run(String... args) throws Exception {
        // With the flag off, no server is created and no port is bound.
        if(!enable){
            log.info("h100057不需要注册服务");
            return;
        }
        context = new DefaultHapiContext();
        try {
            // Keeps 10 core threads and grows to at most 100, with a queue of 100 tasks. Threads
            // above the core count exit after 30 idle seconds.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(10, 100, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(100));
            // When all 100 threads are busy and the queue is full, the submitting thread runs the
            // task itself. This slows intake instead of rejecting connections.
            executor.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
            // 创建 MLLP 层协议对象，并设置字符集为 UTF-8
            MinLowerLayerProtocol mllp = new MinLowerLayerProtocol();
            mllp.setCharset("UTF-8");
            // 将 MLLP 层协议对象设置到 HAPI 上下文中
            context.setLowerLayerProtocol(mllp);
            context.setExecutorService(executor);
            // 设置验证上下文，此处选择不进行验证
            context.setValidationContext(ValidationContextFactory.noValidation());
            ServerConfiguration config = new ServerConfiguration();

            // 创建服务器，设置不使用加密连接
            boolean useSecureConnection = false;
            // Only the port is used here. The configured host is not passed, so the server listens
            // on the port as HAPI binds it.
            HL7Service ourHl7Server = context.newServer(socketPort, useSecureConnection);

            // 创建一个不进行验证的 PipeParser 对象
            PipeParser pipeParser = PipeParser.getInstanceWithNoValidation();

            // 注册应用
            ourHl7Server.registerApplication(new ReceivingApplication<Message>() {
                @Override
                public Message processMessage(Message data, Map<String, Object> map) throws ReceivingApplicationException, HL7Exception {
                    return handleMessage(data,map);
                }

                // Returning true makes this application accept every message type the server
                // receives.
                public boolean canProcess(Message data) {
                    return true;
                }
            });

            // 启动服务器
            ourHl7Server.startAndWait();
            log.info("H100057 LIS、PACS  socket channel listening started,socket port:{}" , socketPort);

        } catch (Exception e) {
            e.printStackTrace();
            log.error("H100057 LIS、PACS socket server start failed,socket port:{}", socketPort, e);
            context.close();
        }
    }


    /**
     * HL7Service处理已接受的消息
     */
    private Message handleMessage(Message message, Map<String, Object> map) {
        log.info("接收到的data:{}", JSON.toJSONString(map));
        String data="";
        try {
            // Reads the unparsed text HAPI stores under this metadata key. If the key is absent,
            // toString throws, the catch leaves data empty, and the message is only acknowledged.
            Object str = map.get("raw-message");
            data = str.toString();
        } catch (Exception e) {
            data="";
        }

        if (StringUtils.isNotBlank(data)) {
            String type = getType(data);
            if ("LIS".equals(type)) {
                log.info("接收到的lis数据^data:{}", data);
                pushData(data, DataTypeEnum.LIS);
            } else if ("PACS".equals(type)) {
                log.info("接收到的PACS数据^data:{}", data);
                pushData(data, DataTypeEnum.PACS);
            }else{
                log.info("接收到的其他数据^data:{}", data);
            }
        }
        //返回确认消息 表示已接收到消息
        try {
            // Builds the ACK from the inbound message's own header. If that fails, the fixed
            // template below is used instead.
            return message.generateACK();
        } catch (HL7Exception e) {

        } catch (IOException e) {

        }
        return generaterRespMsg();
    }

    /**
     * The LIS test runs first. A header holding the LIS sender token is therefore LIS, even though
     * other LIS tokens map to PACS.
     */
    private String getType(String data){
        // Takes characters 5 to 29, which span the encoding characters and the start of the
        // sending and receiving application fields.
        String substring = data.substring(5, 30);
        if(substring.contains("LIS|WinningSoft")){
            return "LIS";
        }
        if(substring.contains("LIS|RuiSi")||substring.contains("ECG|ECG")||substring.contains("RIS|WinningSoft")||substring.contains("TECH|RIS|Taxus")||substring.contains("RIS|Taxus")){
            return "PACS";
        }
        try{
            // Falls back to the second component of the ninth pipe field. For example,
            // "MSH|^~\&|A|B|C|D|ts||ORU^R01|..." yields "R01", which handleMessage treats as
            // neither LIS nor PACS and only logs.
            return data.split("\\|")[8].split("\\^")[1];
        }catch(Exception e){
            return "R01";
        }
    }

    /**
     * Encodes the content as UTF-8 into a buffer sized to exactly those bytes. Null or blank
     * content is skipped.
     */
    private void doWrite(SocketChannel sc, String content) throws IOException {
        log.info("返回消息^context:{}", content);
        if (content == null || content.trim().length() <= 0) {
            // 无需返回消息时直接返回
            return;
        }
        byte[] repBytes = content.getBytes(StandardCharsets.UTF_8);
        ByteBuffer sBuffer = ByteBuffer.allocate(repBytes.length);
        sBuffer.put(repBytes);
        sBuffer.flip();
        // A single channel write may send only part of the buffer, so the loop repeats until every
        // byte is written.
        while (sBuffer.hasRemaining()) {
            sc.write(sBuffer);
        }
    }

    public void pushData(String data, DataTypeEnum type) {
        log.info("接收到"+type+"推送消息^data:{}",data);
        // The stored type is the enum's code, not its name. The same code goes into the MQ notice.
        DataReceive dataReceive = initDataReceive(type.getCode(),data);
        currentcyOperation(dataReceive);
    }

    public void currentcyOperation( final DataReceive info){
        // The row is inserted before the notice is sent. The dbId in the notice is this row's
        // UUID, assigned in initDataReceive. If the insert throws, no notice is sent.
        saveDataReceiveMapper.insertData(info);
        //发送mq通知
        DataQueueMessageDTO dto=new DataQueueMessageDTO();
        dto.setDbId(info.getId());
        dto.setType(info.getType());
        dto.setSystemName(DFSystemEnum.CCRM.getCode());
        // Serializes the DTO to a JSON string holding dbId, type and the CCRM system code.
        webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());

    }

    /**
     * The template is parsed exactly as written, with its field text left unchanged. A parse
     * failure returns null, which then becomes the reply to the sender.
     */
    private Message generaterRespMsg() {
        // 构造确认消息
        String responeStr = "MSH|^~\\&|HIS|WinningSoft|LIS|RuiSi|timestamp||ACK^ACK|112234|P|2.4|||||CHN\r\n" +
                "MSA|confirm|&&id&&|&&msg&&";
        PipeParser pipeParser = new PipeParser();
        try {
            return pipeParser.parse(responeStr);
        } catch (HL7Exception e) {
            return null;
        }
    }

    private DataReceive initDataReceive(String type,String data){
        DataReceive dataReceive = new DataReceive();
        // Each record gets a new random UUID as its id, so repeated pushes of the same message
        // create separate rows.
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
