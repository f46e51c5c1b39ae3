/*
 * Upserts a patient's base record by patient id and, for a new patient only, also inserts each of
 * its addresses. When dfinfo.log.isLogTime is true, it logs the elapsed milliseconds of the
 * lookup, of the update or insert, and of the address inserts. Each timer starts just before its
 * step and is read right after it. A null patient does nothing. Any write that reports zero
 * affected rows throws a RuntimeException.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SavePatientMapper;
import com.df.sic.task.third.ccrm.service.SavePatientService;
import com.df.spi.hospital.domain.common.dto.Address;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class SavePatientServerImpl implements SavePatientService {

    private static final Logger log = LoggerFactory.getLogger(SavePatientServerImpl.class);
    @Autowired
    private SavePatientMapper savePatientMapper;

    /**
     * Defaults to false when the property is absent. It is unboxed at each check, so it must not
     * end up null.
     */
    @Value("${dfinfo.log.isLogTime:false}")
    private Boolean isLogTime;

    @Override
    public void SavePatientController(PatientInfoVO vo) {
        if (vo != null) {
            long selectTime = System.currentTimeMillis();
            PatientInfoVO patientInfoVO = savePatientMapper.selectPatientByPatientId(vo.getPatientId());
            if (isLogTime) {
                log.info("处理耗时^HIS_BASE查询耗时:{}", System.currentTimeMillis() - selectTime);
            }
            if (patientInfoVO != null) {
                //信息匹配到
                long updateTime = System.currentTimeMillis();
                // An existing patient gets only its base record updated; its addresses are left as
                // they are.
                int i = savePatientMapper.updatePatientSaseInfo(vo);
                if (isLogTime) {
                    log.info("处理耗时^HIS_BASE更新耗时:{}", System.currentTimeMillis() - updateTime);
                }
                if (i == 0) {
                    throw new RuntimeException("更新患者基本信息失败!");
                }
            }else {
                long saveTime = System.currentTimeMillis();
                int i = savePatientMapper.insertPatientBaseInfo(vo);
                if (isLogTime) {
                    log.info("处理耗时^HIS_BASE保存耗时:{}", System.currentTimeMillis() - saveTime);
                }
                if (i == 0) {
                    throw new RuntimeException("插入患者基本信息失败!");
                }
                // The address timer starts before the list is read, so the logged time covers
                // every address insert.
                long saveAddress = System.currentTimeMillis();
                List<Address> addresses = vo.getAddresses();
                if (!CollectionUtils.isEmpty(addresses)) {
                    for (Address address : addresses) {
                        // Addresses with a blank patient id take the patient's id; a non-blank id
                        // is kept.
                        if (StringUtils.isBlank(address.getPatientId())) {
                            address.setPatientId(vo.getPatientId());
                        }
                        int a = savePatientMapper.insertPatientAddress(address);
                        if (a == 0) {
                            throw new RuntimeException(vo.getPatientName() + "患者的地址信息插入失败!");
                        }
                    }
                }
                if (isLogTime) {
                    // Logs a size of 0 when the list is null. Two addresses, for example, log size
                    // 2 together with the time for both inserts.
                    log.info("处理耗时^HIS_BASE保存地址size:{},耗时:{}", addresses == null ? 0 : addresses.size(), System.currentTimeMillis() - saveAddress);
                }
            }
        }
    }
}
