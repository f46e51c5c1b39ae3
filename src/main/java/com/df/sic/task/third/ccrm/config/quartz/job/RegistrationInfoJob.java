/*
 * A Quartz job that loads the current day's patient registrations from the hospital system, stores
 * them, and refreshes a per-day registration cache. HisService first returns raw report records
 * for a window running from midnight to the end of today. Each record's data string is parsed by
 * the hospital-specific parser into registration VOs, using one interface config. The combined
 * list is saved through HisService, then read back from the database through HisMapper, and that
 * result is put into registerCache. Any exception ends the run with an error log, and Quartz never
 * sees a failure.
 */
package com.df.sic.task.third.ccrm.config.quartz.job;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.HisMapper;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.vo.PatientRegistrationInfoVO;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;
import com.google.common.cache.Cache;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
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

@Component
public class RegistrationInfoJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(RegistrationInfoJob.class);


    @Autowired
    private HisService hisService;

    @Autowired
    private InterfaceConfigUtil interfaceConfigUtil;

    @Autowired
    @Qualifier("registerCache")
    private Cache<String, List<PatientRegistrationInfoVO>> registerCache;

    @Value("${hospital.code}")
    protected String hospitalCode;

    @Autowired
    HisMapper hisMapper;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        try {
            log.info("start get registration info from hospital job ");

            // The window runs from 00:00:00 to LocalTime.MAX. The seconds-only formatter turns the
            // end into "yyyy-MM-dd 23:59:59", so the service and mapper get whole-second bounds.
            LocalDateTime beginDateTime = LocalDate.now().atTime(LocalTime.MIN);
            LocalDateTime endDateTime = LocalDate.now().atTime(LocalTime.MAX);
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

            List<ReportData> reportDataList = hisService.processHisRegisterInfo(beginDateTime.format(formatter), endDateTime.format(formatter));
            List<PatientRegistrationInfoVO> patientRegistrationInfoVOS = new ArrayList<>();
            // The config is looked up once and reused for every report in the loop.
            InterfaceConfig config = interfaceConfigUtil.getInterfaceConfig(DataTypeEnum.HIS_REGISTER.getCode());
            for (int i = 0; i < reportDataList.size(); i++) {
                String responseData = reportDataList.get(i).getData();
                List<PatientRegistrationInfoVO> patientRegistrationInfoVOList = ApiUtils.getMqDataParser(hospitalCode)
                        .parseHisRegReport(DataTypeEnum.HIS_REGISTER.getCode(), responseData, config);
                // Null or empty parse results are skipped, so one empty report does not stop the
                // others from being collected.
                if (patientRegistrationInfoVOList != null && patientRegistrationInfoVOList.size() != 0) {
                    patientRegistrationInfoVOS.addAll(patientRegistrationInfoVOList);
                }
            }
            log.info("get registration info success, data is:{}", patientRegistrationInfoVOS.size());
            // If no registrations are found, this throws, and the catch below turns it into an
            // error log. The save and the cache refresh are then skipped, and the cache keeps
            // whatever it last held.
            if (patientRegistrationInfoVOS == null || patientRegistrationInfoVOS.size() <= 0) {
                throw new NullPointerException("医院接口 获取挂号数据为空");
            }
            hisService.savePatientRegisterationInfoList(patientRegistrationInfoVOS, beginDateTime.format(formatter), endDateTime.format(formatter));

            // The cache gets the rows read back from the database for the same window, not the
            // parsed list. It therefore reflects what is stored after the save.
            patientRegistrationInfoVOS = hisMapper.selectPatientRegisterationInfoByDate(beginDateTime.format(formatter), endDateTime.format(formatter));

            log.info("success to refresh the registerCache");
            // The key is the date alone in "yyyy-MM-dd" form, so each run replaces that day's
            // entry.
            registerCache.put(beginDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), patientRegistrationInfoVOS);
            log.info("end to refresh the registerCache");



        } catch (Exception e) {
            // Only the message is logged, without the stack trace, and the exception is not
            // rethrown.
            log.error("get registration info failed error:{}", e.getMessage());
        }
    }
}
