/*
 * Exposes GET /CCRM/v1, which binds request parameters onto an H100012Entity and returns
 * H100012Service's string result. Any SdkException propagates to Spring's error handling.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.service.pushwebservice.H100012.H100012Service;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.impl.H100012.H100012Entity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class CCRMPutInformation {

    @Autowired
    private H100012Service h1001251Service;

    @GetMapping(value = "/CCRM/v1")
    public String getInformation(H100012Entity xml) throws SdkException {
         return h1001251Service.getInformation(xml);
    }
}
