/*
 * Refreshes medicine stock data from the hospital system. It looks up the interface configuration
 * for the medicine repertory data type, asks HisService for raw report data for the configured
 * drug and department codes, and parses each report with the hospital-specific parser. It then
 * stores the combined list in medicalRepCache under the drug code and saves it through
 * saveMedicalRep. If fetching or parsing fails, the message is logged and neither the cache nor
 * the database is touched.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.vo.MedicineRepertoryVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;
import com.google.common.cache.Cache;

import java.util.ArrayList;
import java.util.List;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 药品库存定时任务类
 */
@Component
public class MedicineRepertoryJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(MedicineRepertoryJob.class);

    @Autowired
    private HisService hisService;
    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;
    @Autowired
    @Qualifier("medicalRepCache")
    private Cache<String, List<MedicineRepertoryVO>> medicalRepCache;
    @Value("${hospital.code}")
    protected String hospitalCode;
    /**
     * The department code and drug code are passed straight to the HIS query, and drugCode also
     * serves as the cache key.
     */
    @Value("${dfinfo.h100055.sdfy.drugDeptCode:8244}")
    protected String drugDeptCode;

    @Value("${dfinfo.h100055.sdfy.drugCode:ALL}")
    protected String drugCode;

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            logger.info("start get medicalRep info from hospital job ");
            InterfaceConfig inf = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.MEDICINE_REPERTORY.getCode());
            List<ReportData> reportDataList = hisService.getMedicalRepertory(drugCode, drugDeptCode, inf);
            List<MedicineRepertoryVO> medicineRepertoryVOS = new ArrayList<>();
            for (ReportData response : reportDataList) {
                // The parser is chosen from hospitalCode on each call; each report yields zero or
                // more items, and all of them are appended in report order.
                List<MedicineRepertoryVO> medicineRepertoryVOList = ApiUtils.getMqDataParser(hospitalCode).
                        parseMedicineRepertory(DataTypeEnum.MEDICINE_REPERTORY.getCode(), response.getData(), inf);
                medicineRepertoryVOS.addAll(medicineRepertoryVOList);
            }
            logger.info("get medRep info success, data is:{}", medicineRepertoryVOS.size());
            // Replaces the whole entry for this drug code. Under the 10-second default expiry this
            // cache shares with the call-request cache, the entry lapses soon after unless the job
            // runs again.
            medicalRepCache.put(drugCode, medicineRepertoryVOS);
            logger.info("end to refresh the medRepCache");
            // The save runs after the cache is written, so a failure while saving still leaves the
            // new list cached.
            hisService.saveMedicalRep(medicineRepertoryVOS);
            logger.info("success to refresh the medRepCache");
        } catch (Exception e) {
            logger.error("get medicalRep info failed error:{}", e.getMessage());
        }
    }
}
