/*
 * Sends one blocking HTTP GET with a Basic Authorization header through Commons HttpClient 3 and
 * returns the body text, or "" when an I/O error occurs.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100059;

import cn.hutool.core.codec.Base64;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpGetUtils {

    private static final Logger log = LoggerFactory.getLogger(HttpGetUtils.class);

    public static String doGet(String url, String userName, String passWord) {
        HttpClient httpClient = new HttpClient();
        // The empty URI is only a placeholder; setURI replaces it before the request runs.
        GetMethod getMethod = new GetMethod("");
        String response = "";
        try {
            //设置拿到的URL
            getMethod.setURI(new URI(url, false));
            //设置Basic授权
            getMethod.setRequestHeader("Authorization", "Basic " + Base64.encode(userName + ":" + passWord));
            // The status code is not checked, so the body of any response is returned, whatever
            // its status.
            httpClient.executeMethod(getMethod);
            response = getMethod.getResponseBodyAsString();
        } catch (IOException e) {
            // A malformed URL raises URIException, an IOException, so it also ends here and yields
            // "".
            log.error("error:{}", e.getMessage());
        } finally {
            //释放HTTP连接
            getMethod.releaseConnection();
        }
        return response;
    }
}
