package com.df.sic.task.third.ccrm.task.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Provide a client for communication with the server
 */
@Component
public class SocketClient {
    static Logger log =  Logger.getLogger(SocketClient.class.getName());

    /**
     * Socket address: Used to bind to host
     */
    @Value("${dfinfo.ccrm.task.socket.host}")
    private String socketHost;

    /**
     * Socket port
     */
    @Value("${dfinfo.ccrm.task.socket.port}")
    private int socketPort;

    /**
     * Socket timeout (milliseconds)
     */
    private int delaySecond=50000;


    /**
     * Get a Socket object
     * @return Socket Socket object
     */
    private Socket getSocket(){
        Socket socket = null; // Socket object
        try {
            socket = new Socket(socketHost, socketPort); // Create Socket client with specified host IP address and port number

        } catch (UnknownHostException e) {
            log.info("-->\u672a\u77e5\u7684\u4e3b\u673a\u540d:" + socketHost + " \u5f02\u5e38");
        } catch (IOException e) {
            log.info("-hostName=" + socketHost + " portNum=" + socketPort + "---->IO\u5f02\u5e38\u9519\u8bef" + e.getMessage());
        }
        return socket;
    }


    /**
     * Send message to server (also receive server's response)
     * @param strMessage Message to be sent
     * @return Server-return message or error code
     */
    public String sendMessage(String strMessage){
        String str = "";
        String serverString = "";
        Socket socket = null;
        try{
            socket = getSocket();
            if(socket == null) {
                str = "0001"; // Client cannot connect to server/equipment!
            } else {
                PrintWriter out = new PrintWriter(socket.getOutputStream()); // Send data message
                log.info("---->\u53d1\u9001\u62a5\u6587=" + strMessage);
                out.println(strMessage);
                out.flush();

                BufferedReader in = new BufferedReader(new InputStreamReader(socket
                        .getInputStream())); // Get server's return information
                long sendTime = System.currentTimeMillis(); // Get current time (milliseconds from 1970 year to present)
                long receiveTime = System.currentTimeMillis();
                boolean receiveMsg = false; // Whether to receive a message
                boolean delayGreat = false; // Whether the delay is too long
                serverString = null;
                while (!receiveMsg && !delayGreat) {
                    if(socket.getInputStream().available()>0){
                        char[] tagChar = new char[1024];
                        String rev="";
                        int len;
                        if ((len = in.read(tagChar)) != -1) {
                            String temp = new String(tagChar, 0, len);
                            rev = rev + temp;
                            temp = null;
                        }
                        serverString = rev;
                    }

                    receiveTime = System.currentTimeMillis();

                    if (serverString != null) {

                        receiveMsg = true;
                    }
                    if (receiveTime - sendTime > delaySecond) {
                        delayGreat = true;
                    }
                }
                in.close();
                out.close();
                str = serverString;
                if(delayGreat) {
                    str = "2190";
                }
                if(!receiveMsg){
                    str = "2190";
                }
                socket.close();
                return str ;
            }
        }
        catch(UnknownHostException e){
            log.error("---->\u51fa\u73b0\u672a\u77e5\u4e3b\u673a\u9519\u8bef! \u4e3b\u673a\u4fe1\u606f="+socketHost+" \u7aef\u53e3\u53f7="+socketPort
                    +" \u51fa\u9519\u4fe1\u606f="+e.getMessage());
            str = "2191";	      // Connection failed!
            return str;
        }
        catch(IOException e){
            log.error("---->\u51fa\u73b0IO\u5f02\u5e38! \u4e3b\u673a\u4fe1\u606f="+socketHost+" \u7aef\u53e3\u53f7="+socketPort
                    +" \u51fa\u9519\u4fe1\u606f="+e.getMessage());
            e.printStackTrace();
            str = "2191";	      // Connection failed!
            return str;
        }
        catch (Exception e) {
            str  = "2177";
            log.error("---->\u51fa\u73b0\u672a\u77e5\u5f02\u5e38" + e.getMessage());
            return str;
        }
        finally {
            socket = null;
            str = str.trim();
            return str;
        }

    }
}
