/*
 * Saves a patient's base record by patient id. A patient with no stored record is inserted along
 * with its addresses; an existing one is updated. The combined method adds two results: the
 * registration result, taken only when the registration object is non-null, and the patient
 * result. The patient result is 1 when a patient was given and 0 when it was null. Any write that
 * affects no row throws a RuntimeException, so the save stops part-way.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.PatientRegistrationInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SavePatientMapper;
import com.df.sic.task.third.ccrm.service.SavePatientRegistrationInfoServer;
import com.df.spi.hospital.domain.common.dto.Address;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SavePatientRegistrationInfoServerImpl implements SavePatientRegistrationInfoServer {
    @Autowired
    private PatientRegistrationInfoMapper registrationInfoMapper;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;
    @Autowired
    private SavePatientMapper savePatientMapper;
    @Override
    public int SavePatientRegistrationInfoAndPatientInfo(PatientRegistrationInfoVO vo, PatientInfoVO patientInfo) {
        int code1 = 0;
        if (vo != null){
            code1 =  SavePatientRegistrationInfo(vo);
        }
        int code2 = SavePatientInfo(patientInfo);
        return code1 + code2;
    }
    public Integer SavePatientRegistrationInfo(PatientRegistrationInfoVO vo){
        return 0;
    }

    public Integer SavePatientInfo(PatientInfoVO patientInfo){
        // A null patient returns 0 without touching the mapper.
        if (patientInfo != null) {
            PatientInfoVO patientInfoVO = savePatientMapper.selectPatientByPatientId(patientInfo.getPatientId());
            if (patientInfoVO != null) {
                //信息匹配到
                int i = savePatientMapper.updatePatientSaseInfo(patientInfo);
                if (i == 0) {
                    throw new RuntimeException("更新患者基本信息失败!");
                }
            }else {
                int i = savePatientMapper.insertPatientBaseInfo(patientInfo);
                if (i == 0) {
                    throw new RuntimeException("插入患者基本信息失败!");
                }
                List<Address> addresses = patientInfo.getAddresses();
                if (!CollectionUtils.isEmpty(addresses)) {
                    for (Address address : addresses) {
                        // An address without a patient id is linked to this patient before insert;
                        // a non-blank id is kept as it is.
                        if (StringUtils.isBlank(address.getPatientId())) {
                            address.setPatientId(patientInfo.getPatientId());
                        }
                        int a = savePatientMapper.insertPatientAddress(address);
                        // Each address is inserted separately, and a zero count stops the loop at
                        // that address.
                        if (a == 0) {
                            throw new RuntimeException(patientInfo.getPatientName() + "患者的地址信息插入失败!");
                        }
                    }
                }
            }
            return 1;
        }
        return 0;
    }
}
