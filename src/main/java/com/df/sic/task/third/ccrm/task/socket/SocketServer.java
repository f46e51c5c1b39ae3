/*
 * Runs a non-blocking NIO socket server on the configured host and port when the Spring
 * application starts. One selector loop accepts connections and registers them for reads. Each
 * read event pulls bytes into a shared buffer and adds them after any partial bytes stored on the
 * key. The message is then treated as an 8-character header followed by base64-encoded JSON.
 * Headers starting with "!!04" or "!!07" call SocketService, and the reply is framed as a 4-byte
 * command, a 4-byte length and a base64 body. The channel is closed after each read unless the
 * message is still incomplete.
 */
package com.df.sic.task.third.ccrm.task.socket;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.codec.Base64Decoder;
import cn.hutool.core.util.ByteUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.SocketService;
import com.google.common.primitives.Bytes;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * Socket server task that receives command messages and sends responses
 * Failure Case:
 * socket bind failure: The configured socket port may be occupied
 */
@Component
public class SocketServer implements CommandLineRunner {

    private static final Logger logger = LoggerFactory.getLogger(SocketServer.class);
    
    /**
     * Charset used to turn the received bytes into the request string.
     */
    private static final Charset cs = StandardCharsets.UTF_8;

    /**
     * One 2048-byte read buffer shared by every channel. Keys are handled one at a time on the
     * selector loop, and handle clears the buffer before each read, so no data carries over
     * between channels.
     */
    private static final ByteBuffer rBuffer = ByteBuffer.allocate(2048);

    /**
     * Opened in startSocketServer and used by handle to register accepted channels, so it must be
     * set before any key is handled.
     */
    private static Selector selector;

    /**
     * Socket address: Used for binding with the host
     */
    @Value("${dfinfo.ccrm.task.socket.host}")
    private String socketHost;

    /**
     * Socket port
     */
    @Value("${dfinfo.ccrm.task.socket.port}")
    private int socketPort;

    @Autowired
    SocketService socketService;

    /**
     * The selector loop never returns normally, so the stop message is logged only after a setup
     * failure is caught in startSocketServer.
     */
    @Async
    @Override
    public void run(String... args) throws Exception {
        logger.info("socket channel listening started,socket host:{}, port:{}", socketHost,socketPort);
        startSocketServer();
        logger.info("socket channel listening stopped,socket host:{}, port:{}", socketHost,socketPort);
    }

    private void startSocketServer() {
        try {
            ServerSocketChannel serverSocketChannel = ServerSocketChannel.open();
            serverSocketChannel.configureBlocking(false);
            ServerSocket serverSocket = serverSocketChannel.socket();
            // A bind failure, such as the port already being in use, reaches the outer catch,
            // which logs it and ends the server.
            serverSocket.bind(new InetSocketAddress(socketHost, socketPort));
            selector = Selector.open();
            serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

            // Errors within one iteration are logged by the inner catch, and the loop keeps
            // serving.
            while (true) {
                try {
                    selector.select();
                    Set<SelectionKey> selectionKeys = selector.selectedKeys();
                    for (SelectionKey selectionKey : selectionKeys) {
                        handle(selectionKey);
                    }
                    // Processed keys are cleared so the next select reports only new events.
                    selectionKeys.clear();
                } catch (Exception e) {
                    logger.error("Socket \u6d88\u606f\u5904\u7406\u5f02\u5e38\uff1a{}", e.getMessage());
                }
            }
        } catch (Exception e) {
            logger.error("Socket \u5f00\u542f\u5f02\u5e38\uff1a{}", e.getMessage());
        }
    }

    private void handle(SelectionKey selectionKey) throws IOException {
        // count stays 0 if the read throws, so nothing is parsed and the channel is then closed in
        // finally.
        int count = 0;
        boolean waitForMore = false;
        if (selectionKey.isAcceptable()) {
            ServerSocketChannel serverSocketChannel = (ServerSocketChannel) selectionKey.channel();
            SocketChannel socketChannel = serverSocketChannel.accept();
            socketChannel.configureBlocking(false);
            socketChannel.register(selector, SelectionKey.OP_READ);
        } else if (selectionKey.isReadable()) {
            SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
            rBuffer.clear();
            try {
                // Reads at most 2048 bytes per event, so a longer message arrives over several
                // events.
                count = socketChannel.read(rBuffer);
            } catch (IOException e) {
                selectionKey.channel();
                socketChannel.socket().close();
                logger.error("channel read error:{}",e.getMessage());
            }
            try {
                // A read of -1 at end of stream skips parsing, and the channel is closed in
                // finally.
                if (count > 0) {
                    // Protocol data header & command (4 bytes)
                    byte[] headAndCmdBytes = new byte[4];

                    // flip () is used to prepare ByteBuffer to get the written data: first save the current position, then set the position back to 0, and set limit to be the previously saved position
                    rBuffer.flip();
                    byte[] received = new byte[rBuffer.remaining()];
                    rBuffer.get(received);
                    // An attached byte array holds the bytes from earlier events that did not yet
                    // form a full message.
                    if (selectionKey.attachment() instanceof byte[]) {
                        received = Bytes.concat((byte[]) selectionKey.attachment(), received);
                    }
                    String requestMsg  = new String(received, cs);
                    if (StringUtils.isNotBlank(requestMsg)){
                        // The first 8 characters are the message header; the rest is base64-encoded JSON
                        JSONObject data;
                        try {
                            // A string shorter than 8 characters makes substring throw inside this
                            // try. Like bad base64 or invalid JSON, it is then treated as an
                            // incomplete message.
                            data = JSONObject.parseObject(new String(Base64Decoder.decode(requestMsg.substring(8).getBytes())));
                        } catch (Exception e) {
                            // The message is not complete yet: keep what was read and wait for more data
                            selectionKey.attach(received);
                            waitForMore = true;
                            // Returning here still runs finally, which sees waitForMore and leaves
                            // the channel open so the next read can append to the attached bytes.
                            return;
                        }
                        logger.info("successfully received data from socket channel,data content length:{},content:{},parsed json string:{}", requestMsg.length(), requestMsg, JSONUtil.toJsonPrettyStr(data));

                        String feedBackMsg = "";
                        // The command is taken from the first four characters of the header. Any
                        // other command produces no reply.
                        if (requestMsg.startsWith("!!04")) {
                            String userId = data.getString("PatCod");
                            String beginDate = data.getString("BeginDate");
                            String endDate = data.getString("EndDate");
                            // A blank PatCod leaves feedBackMsg empty, so nothing is sent and the
                            // channel is just closed.
                            if (StringUtils.isNotBlank(userId)) {
                                socketService.updateLisInfosByUserId(userId, DFSystemEnum.CCRM.getCode(),beginDate,endDate);
                                feedBackMsg = "{\"ReturnCode\":\"0\",\"Message\":\"patient lis table updated\",\"Data\":\"{\\\"IsDataReady\\\": true}\"}";
                                // headAndCmdBytes starts as four zero bytes. It is replaced only
                                // when a reply is built, so a sent frame always carries the
                                // command echoed back.
                                headAndCmdBytes = "!!04".getBytes(StandardCharsets.UTF_8);
                            }
                        } else if (requestMsg.startsWith("!!07")) {
                            File file = socketService.zipTask();
                            if (file != null) {
                                // The file contents are base64-encoded into the JSON placeholder.
                                // If zipTask returns null, no reply is sent.
                                feedBackMsg = ("{\"ReturnCode\":\"0\",\"Message\":\"zip task completed\",\"Data\":\"{\\\"RPTTEMPLATE.dll\\\":\\\"%s\\\"}\"}").replace("%s", Base64.encode(file));
                                headAndCmdBytes = "!!07".getBytes(StandardCharsets.UTF_8);
                            }
                        }
                        if (StringUtils.isNotBlank(feedBackMsg)) {
                            // The whole JSON reply is base64-encoded before framing, and the
                            // length field counts those encoded bytes.
                            feedBackMsg = Base64.encode(feedBackMsg);
                            byte[] repBytes  = feedBackMsg.getBytes(StandardCharsets.UTF_8);
                            // The four bytes produced by intToBytes are reversed before they are
                            // sent.
                            byte[] contentLengthBytes = ByteUtil.intToBytes(repBytes.length);
                            // After the reverse() operation, contentLengthBytes becomes reverse order
                            Bytes.reverse(contentLengthBytes);

                            // The frame is the command, then the length, then the body. For
                            // example, a 100-byte body gives a 108-byte frame.
                            byte[] retBytes = Bytes.concat(headAndCmdBytes, contentLengthBytes, repBytes);

                            ByteBuffer sBuffer = ByteBuffer.allocate(retBytes.length);
                            sBuffer.put(retBytes);
                            // Readjust the "current position" to 0: Prepare to start reading the buffer
                            sBuffer.flip();
                            // has Remaining () is used to determine whether there is remaining data in buffer (between current position and limit)
                            while (sBuffer.hasRemaining()) {
                                // A non-blocking write may send only part of the buffer, so the
                                // loop repeats until nothing remains.
                                socketChannel.write(sBuffer);
                            }
                            logger.info("socket response msg send,head bytes:{},content length bytes:{},base64 content length:{},content bytes length:{}", Arrays.toString(headAndCmdBytes),Arrays.toString(contentLengthBytes),feedBackMsg.length(),retBytes.length);
                        }
                    }
                }
            } catch (Exception e) {
                // Failures from the service calls or while writing are logged here, and the
                // channel is still closed in finally.
                logger.error("\u4e8b\u4ef6\u5904\u7406\u5f02\u5e38:{}", e.toString());
            } finally {
                if (!waitForMore) {
                    socketChannel.close();
                }
            }
        }
    }
}
