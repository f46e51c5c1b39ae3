/*
 * Asks a remote service over HTTP GET for the registration status of one visit and returns the
 * integer carried in its JSON response.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.service.RegisterStatusService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class RegisterStatusServiceImpl implements RegisterStatusService {

    private static final Logger log = LoggerFactory.getLogger(RegisterStatusServiceImpl.class);
    /**
     * Host, port and path are joined with only a colon before the port, so the host must include
     * its scheme and the path must start with a slash.
     */
    @Value("${sivf.ip:http://localhost}")
    private String sivfIp;
    @Value("${sivf.port:8088}")
    private String sivfPort;
    @Value("${sivf.url.registerStatus:/sivf/center/registerStatus}")
    private String registerStatusURL;

    @Override
    public Integer getRegisterStatusFromSIVF(String visitNumber) {
        HashMap<String, String> params = new HashMap<>();
        params.put("visitNumber",visitNumber);

        String url = sivfIp + ":" + sivfPort + registerStatusURL;

        String result = HttpUtils.doGet(url, params);
        log.info("visitNumber is {} and result is {}",visitNumber,result);
        // When parsing yields no object, 500 is returned in place of a status. Otherwise the data
        // field is cast to Integer, so a non-integer value throws ClassCastException and a missing
        // one returns null.
        ApiResponse apiResponse = JSONObject.parseObject(result, ApiResponse.class);
        if (apiResponse == null) {
            return new Integer(500);
        }
        return (Integer) apiResponse.getData();
    }
}
