/*
 * Forwards calls from the H100065Service interface to four data mappers. It patches drug and
 * consumable specifications item by item, deletes drugs in one batch by drug code, and reads or
 * updates examination data by request number. It also inserts or updates diagnoses keyed by clinic
 * code and ICD code. The batch methods walk their lists in order, with one lookup and one write
 * per item. The methods share no state apart from the injected mappers.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.common.util.JsonUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.DiagnosisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicalExaminationMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.MedicineMapper;
import com.df.sic.task.third.ccrm.service.H100065Service;
import com.df.spi.hospital.domain.common.query.DiagnosisQuery;
import com.df.spi.hospital.domain.common.vo.MedicalExaminationVO;
import com.df.spi.hospital.domain.common.vo.MedicineVO;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class H100065ServiceImpl implements H100065Service {
    private static final Logger logger = LoggerFactory.getLogger(H100065ServiceImpl.class);
    @Autowired
    private MedicineMapper medicineMapper;

    @Autowired
    private HisMapper hisMapper;

    @Autowired
    private MedicalExaminationMapper medicalExaminationMapper;

    @Autowired
    private DiagnosisMapper diagnosisMapper;
    @Override
    public boolean updateDrugSpecBatch(List<MedicineVO> medicineVOList) {
        medicineVOList.forEach(item -> {
            MedicineVO medicineVO = medicineMapper.getMedicineByDrugCode(item.getDrugCoding());
            if (medicineVO == null) {
                logger.error("更新药品规格、耗材规格数据 - 未查询到药品、耗材数据！入参数据：\n{}",JsonUtils.toJsonString(item));
                return;
            }
            medicineVO.setUsageCode(item.getUsageCode());
            medicineVO.setMinimumDose(item.getMinimumDose());
            medicineVO.setDoseUnit(item.getDoseUnit());
            medicineVO.setValuationUnit(item.getValuationUnit());
            medicineVO.setRemarks(item.getRemarks());
            medicineVO.setDrugSpecifications(item.getDrugSpecifications());
            medicineVO.setManagementNature(item.getManagementNature());
            medicineVO.setBaseDose(item.getBaseDose());
            medicineVO.setMeasureUnit(item.getMeasureUnit());
            medicineMapper.updateByDrugCode(medicineVO);
            logger.info("成功更新药品规格信息:{}",JsonUtils.toJsonString(medicineVO));
        });
        return true;
    }

    @Override
    public boolean delDrugByDrugCodeBatch(List<MedicineVO> medicineVOList) {
        // Collects every drug code and deletes them in one mapper call. The result is true only
        // when at least one row was removed: three codes of which none exist give 0 rows and
        // false.
        return medicineMapper.delDrugByDrugCodeBatch(medicineVOList.stream().map(MedicineVO::getDrugCoding).collect(Collectors.toList())) > 0;
    }

    @Override
    public Integer queryByRequestNo(String requestNo) {
        return hisMapper.queryMedicationExaminationByRequestNo(requestNo);
    }

    @Override
    public Integer updateReportTimeByRequestNo(String requestNo, String reportTime) {
        // Returns the mapper's result unchanged, with no check on the request number.
        return hisMapper.updateReportTimeByRequestNo(requestNo,reportTime);
    }

    @Override
    public List<MedicalExaminationVO> queryMedicalExaminationByRequestNo(String requestNo) {
        return medicalExaminationMapper.queryMedicalExaminationByRequestNo(requestNo);
    }

    @Override
    public void saveOrUpdateDiagnosisList(List<DiagnosisQuery> diagnosisQueries) {
        diagnosisQueries.forEach(item -> {
            DiagnosisQuery diagnosisQuery = diagnosisMapper.queryByVisitNumberAndIcdCode(item.getClinicCode(),item.getIcdCode());
            if (diagnosisQuery == null){
                diagnosisMapper.insert(item);
                logger.info("新增诊断信息成功");
            }else {
                diagnosisMapper.updateByVisitNumberAndIcdCode(item);
                logger.info("修改诊断信息成功");
            }
        });
    }

}
