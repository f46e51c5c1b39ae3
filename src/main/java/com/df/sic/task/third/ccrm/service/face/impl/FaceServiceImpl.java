/*
 * Implements FaceService as a Spring service. Both add methods stamp every DTO in the batch with
 * one shared creation time, then hand the whole list to FaceMapper. Both get methods pass their
 * filters straight to FaceMapper. pushFufCod looks up a code through CCRMPatientInfoMapper and
 * posts it over HTTP to a configurable host and port.
 */
package com.df.sic.task.third.ccrm.service.face.impl;

import cn.hutool.core.date.LocalDateTimeUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMPatientInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.FaceMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.FaceScheduleDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.VerificationDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.FacePushFufCodReq;
import com.df.sic.task.third.ccrm.service.face.FaceService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class FaceServiceImpl implements FaceService {

    @Autowired
    private FaceMapper faceMapper;

    @Autowired
    private CCRMPatientInfoMapper ccrmPatientInfoMapper;

    @Value("${dfinfo.pushFUFCOD.ip:http://203.0.113.254}")
    private String pushFUFCODIp;

    @Value("${dfinfo.pushFUFCOD.port:9090}")
    private String pushFUFCODPort;

    @Override
    public Integer addParientVerificat(List<VerificationDTO> verificationDTOS) {
        // The time is read once, before the loop, so every record in a batch gets the identical
        // crtTime string. A null list fails at forEach, and an empty list reaches the mapper
        // unchanged.
        LocalDateTime crtTime = LocalDateTime.now();
        String crtTimeStr = LocalDateTimeUtil.formatNormal(crtTime);
        verificationDTOS.forEach(verificationDTO -> verificationDTO.setCrtTime(crtTimeStr));
        return faceMapper.savaPatientVerificat(verificationDTOS);
    }

    @Override
    public List<VerificationDTO> getVerificat(String verificateTime, String idCard) {
        return faceMapper.getVerificate(verificateTime, idCard);
    }

    @Override
    public Integer addFaceSchedule(List<FaceScheduleDTO> faceScheduleDTOS) {
        // This uses the same stamping as addParientVerificat, and formatNormal renders the time as
        // yyyy-MM-dd HH:mm:ss.
        LocalDateTime crtTime = LocalDateTime.now();
        String crtTimeStr = LocalDateTimeUtil.formatNormal(crtTime);
        faceScheduleDTOS.forEach(faceScheduleDTO -> faceScheduleDTO.setCrtTime(crtTimeStr));
        return faceMapper.saveFaceSchedule(faceScheduleDTOS);
    }

    @Override
    public List<FaceScheduleDTO> getFaceSchedule(String scheduleTime) {
        return faceMapper.getFaceSchedule(scheduleTime);
    }

    @Override
    public String pushFufCod(FacePushFufCodReq req) {
        String fufCod = ccrmPatientInfoMapper.queryFUFCOD(req.getManCre(), req.getWomCre());
        // A null or empty code returns a message here with no HTTP call, so callers must read the
        // returned text to tell the two outcomes apart.
        if (StringUtils.isNullOrEmpty(fufCod)) {
            return "FUFCOD为空";
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("Patient_id", fufCod);
        String response = HttpUtils.doPost(pushFUFCODIp + ":" + pushFUFCODPort + "/api/OperationNotify/SetCurrPatient",
                param, "UTF-8");

        // The vendor response is embedded unparsed in the returned message.
        return "FUFCOD为" + fufCod + "返回数据" + response;
    }
}
