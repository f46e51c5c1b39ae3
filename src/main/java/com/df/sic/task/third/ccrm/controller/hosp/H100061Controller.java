/*
 * Takes in drug records in a head/body envelope, maps each body item to a MedicineVO, and saves or
 * updates them through HisService depending on the head's action. The response head is built
 * first: with a head present it echoes the trade code, number and time with status "AA", and
 * without one it carries status "AE". A missing head returns that response before the body is
 * read. For any action other than "新增" or "更新", the body is still converted but nothing is stored,
 * and the response keeps "AA" with no message.
 */
package com.df.sic.task.third.ccrm.controller.hosp;

import com.df.sic.task.third.ccrm.domain.entity.h100061.JXSFYRequestBodyVO;
import com.df.sic.task.third.ccrm.domain.entity.h100061.JXSFYRequestHeadVO;
import com.df.sic.task.third.ccrm.domain.entity.h100061.JXSFYRequestVO;
import com.df.sic.task.third.ccrm.domain.entity.h100061.JXSFYResponseHeadVO;
import com.df.sic.task.third.ccrm.domain.entity.h100061.JXSFYResponseVO;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.spi.hospital.domain.common.vo.MedicineVO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description 接收药品信息新增与更新
 */
@RestController
@RequestMapping(value = "/h100061")
public class H100061Controller {
    @Autowired
    private HisService hisService;

    @PostMapping("/medicine")
    public JXSFYResponseVO medicine(@RequestBody JXSFYRequestVO requestVO) {
        JXSFYResponseVO jxsfyResponseVO = new JXSFYResponseVO();
        // The head is built before the null check, so even an invalid request gets a response with
        // the "AE" status.
        jxsfyResponseVO.setHead(initResponseHead(requestVO));
        if (requestVO == null || requestVO.getHead() == null) {
            return jxsfyResponseVO;
        }
        // The body list must be non-null, since the conversion iterates it without a check.
        // Conversion runs for every action, including unknown ones.
        List<MedicineVO> medicineVOList = convertJXSFYBody2MedicineVO(requestVO);
        String action = requestVO.getHead().getAction();
        if ("新增".equals(action)) {
            hisService.saveMedicineInfoList(medicineVOList);
        } else if ("更新".equals(action)) {
            // Each MedicineVO carries drugId copied from the item's ID field, which this update
            // call receives.
            hisService.updateMedicineInfoByDrugIdList(medicineVOList);
        }
        return jxsfyResponseVO;
    }

    private JXSFYResponseHeadVO initResponseHead(JXSFYRequestVO requestVO) {
        JXSFYResponseHeadVO headVO = new JXSFYResponseHeadVO();
        // Every response carries this fixed system code, whether the request is valid or not.
        headVO.setSystemCode("DFSIC");
        if(requestVO == null || requestVO.getHead() == null){
            headVO.setTradeStatus("AE");
            headVO.setTradeMessage("Request HrRequest Head 有内容为空");
            return headVO;
        }
        JXSFYRequestHeadVO head = requestVO.getHead();
        headVO.setTradeCode(head.getTradeCode());
        headVO.setTradeNo(head.getTradeNo());
        headVO.setTradeTime(head.getTradeTime());
        // "AA" is set before any service call, so if saving throws, the exception propagates and
        // this head is never sent.
        headVO.setTradeStatus("AA");
        String action = head.getAction();
        if ("新增".equals(action)) {
            headVO.setTradeMessage("新增成功");
        } else if ("更新".equals(action)) {
            headVO.setTradeMessage("更新成功");
        }
        return headVO;
    }

    /**
     * Each body item becomes one MedicineVO in the same order. Fields not assigned below keep
     * MedicineVO's defaults.
     */
    private List<MedicineVO> convertJXSFYBody2MedicineVO(JXSFYRequestVO requestVO) {
        List<JXSFYRequestBodyVO> body = requestVO.getBody();
        List<MedicineVO> result = new ArrayList<>();
        body.forEach(vo -> {
            MedicineVO medicineVO = new MedicineVO();

            // The item's OTC value is stored as the management nature.
            medicineVO.setManagementNature(vo.getOTC());
            medicineVO.setDrugName(vo.getDrugName());
            medicineVO.setDrugCoding(vo.getDrugCode());
            medicineVO.setDrugSpecifications(vo.getDrugSpec());
            medicineVO.setMinimumDose(vo.getDosePreUnit());
            medicineVO.setDoseUnit(vo.getDoseUnits());
            medicineVO.setFrequency(vo.getFrequency());
            medicineVO.setInboundDate(vo.getEnteredDateTime());
            medicineVO.setMeasureUnit(vo.getUnits());
            // This ID is the key the update path relies on.
            medicineVO.setDrugId(vo.getID());

            result.add(medicineVO);
        });

        return result;
    }

}
