/*
 * Handles a third-party POST at /match2/hisdataconvert/match. A request whose three date fields
 * are all null is rejected. Otherwise the whole request goes to ThirdService, and the matching
 * patient sync records come back in this package's Response wrapper.
 */
package com.df.sic.task.third.ccrm.controller.third;

import com.df.sic.task.third.ccrm.controller.third.req.MatchSyncReq;
import com.df.sic.task.third.ccrm.controller.third.response.Response;
import com.df.sic.task.third.ccrm.service.third.ThirdService;
import com.df.spi.hospital.domain.common.dto.PatientSyncInfo;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 与第三方交互使用
 */
@RestController
@RequestMapping("/match2")
public class MatchSyncController {
    private static final Logger log = LoggerFactory.getLogger(MatchSyncController.class);

    @Autowired
    private ThirdService thirdService;

    /**
     * 根据入参判断是否能够匹配
     */
    @PostMapping("/hisdataconvert/match")
    public Response<List<PatientSyncInfo>> syncMatch(@RequestBody MatchSyncReq req) {
        log.debug("同步周期信息");

        // 检验：三个入参不能都不存在
        if (!validReq(req)) {
            // Rejection happens only when all three dates are missing; any single date is enough
            // to proceed.
            return Response.failed("参数不能都为空");
        }
        List<PatientSyncInfo> patientInfos = thirdService.getMarryPatientInfo(req);

        return Response.success(patientInfos);
    }

    private boolean validReq(MatchSyncReq req) {
        // Only null is tested, so an empty string such as iuiDateTime = "" counts as present and
        // passes validation.
        if (req.getIuiDateTime() == null
                && req.getEggCollectionDateTime() == null
                && req.getEmbryoTransferDateTime() == null) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
