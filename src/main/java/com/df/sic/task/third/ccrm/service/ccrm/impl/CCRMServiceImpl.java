/*
 * Answers the CCRM queries through two mappers, one for freeze, thaw and embryo data and one for
 * certificate records. Most methods return the mapper result unchanged. getCoupleNames wraps its
 * result with a status code and a message. getFreezeEmbSummaryInfo returns an empty string without
 * calling any mapper.
 */
package com.df.sic.task.third.ccrm.service.ccrm.impl;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CACERTMapper;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMFreezeInfoMapper;
import com.df.sic.task.third.ccrm.domain.entity.CACERT;
import com.df.sic.task.third.ccrm.domain.entity.FreezeDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.ThwDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.ZslyBaseInfo;
import com.df.sic.task.third.ccrm.service.ccrm.CCRMService;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CCRMServiceImpl implements CCRMService {


    @Autowired
    CCRMFreezeInfoMapper freezeMapper;
    @Autowired
    private CACERTMapper cacertMapper;
    @Override
    public String getFreezeEmbSummaryInfo(String idCardNumWom, String idCardNumMan, String womName, String manName) {
        return "";
    }

    @Override
    public List<FreezeDataInfo> getFrzInfoByFrzDate(String frzDate) {
        return freezeMapper.selectFrzInfoByFrzDate(frzDate);
    }

    @Override
    public List<ThwDataInfo> getThwInfoByThwDate(String thwDate) {
        return freezeMapper.selectThwInfoByThwDate(thwDate);
    }

    @Override
    public Integer selectNum(String womName, String idCardNumWom, String manName) {
        return freezeMapper.selectNum(womName, idCardNumWom, manName);
    }

    @Override
    public EmbInfoDTO embryoCount(String womName, String idCardNumWom, String manName) {
        return freezeMapper.embryoCount(womName, idCardNumWom, manName);
    }

    @Override
    public ZslyBaseInfo getCoupleNames(String medicalrecord) {
        // A null mapper result is replaced by an empty object, so callers always get a non-null
        // value. That empty object then takes the 204 branch.
        ZslyBaseInfo baseInfo = Optional.ofNullable(freezeMapper.getCoupleNames(medicalrecord)).orElse(new ZslyBaseInfo());
        // If either name is missing, the method answers 204 and echoes the requested record number
        // back. For example, womnam set and manname empty gives 204 with the failure message. Both
        // names present gives 200.
        if (StringUtils.isNullOrEmpty(baseInfo.getWomnam()) || StringUtils.isNullOrEmpty(baseInfo.getManname())) {
            baseInfo.setCode(204);
            baseInfo.setMedicalrecord(medicalrecord);
            baseInfo.setMessage("查询失败 女方姓名/男方姓名 为空");
        } else {
            baseInfo.setCode(200);
            baseInfo.setMessage("成功");
        }
        return baseInfo;
    }

    @Override
    public List<CACERT> getAllCACERT(String medicalCardNumber, String patientId) {
        // The arguments go to the mapper in the order received. The result is returned as is,
        // whether it is null or empty.
        List<CACERT> certificateAuthorizationRecords = cacertMapper.getAllCACERT(medicalCardNumber, patientId);
        return certificateAuthorizationRecords;
    }
}
