/*
 * Accepts a patient record as a JSON body on POST /savePatient/saveAndUpdate and hands it to
 * SavePatientService to save or update it locally, then logs success.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.service.SavePatientService;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/savePatient")
public class SavePatientController {

    private static final Logger logger = LoggerFactory.getLogger(SavePatientController.class);

    @Autowired
    private SavePatientService service;

    @PostMapping("/saveAndUpdate")
    public void SaveAndUpdatePatient(@RequestBody PatientInfoVO vo){
        service.SavePatientController(vo);
        // This line is reached only if the service call returns without throwing, and the endpoint
        // sends no response body.
        logger.info("更新并保存到本地的方法成功");
    }


}
