/*
 * Serves read-only GET endpoints under /calendar for a hospital-side personal calendar. Each
 * handler passes its request parameters unchanged to the injected CalendarService and wraps the
 * returned list in an ApiResponse with code 200 and a null second argument. Two endpoints take
 * optional month bounds, and four require a cycleNumber. The controller does no validation or
 * error mapping, so service exceptions propagate to Spring's handling.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import com.df.sic.task.third.ccrm.domain.entity.calendar.DrugUsageRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleInfo;
import com.df.sic.task.third.ccrm.domain.entity.calendar.FreshCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.Neonate;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoverCycleObservationRecord;
import com.df.sic.task.third.ccrm.domain.entity.calendar.RecoveryCycleInfo;
import com.df.sic.task.third.ccrm.service.ccrm.CalendarService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 个人日历-医院端
 */
@RestController
@RequestMapping("/calendar")
public class CalendarController {

    /**
     * Spring injects this field, and every handler dereferences it, so constructing the controller
     * directly without setting it fails on the first call.
     */
    @Autowired
    private CalendarService calendarService;

    /**
     * 获取新鲜周期信息
     */
    @GetMapping("/get/freshcycleinfo")
    public ApiResponse<List<FreshCycleInfo>> getFreshcycleinfo(
            @RequestParam(value = "startMonth", required = false) String startMonth,
            @RequestParam(value = "endMonth", required = false) String endMonth) {

        // A missing startMonth or endMonth arrives as null and is forwarded as-is; the service
        // decides what an open bound means. The 200 code is set even when the list is empty.
        return new ApiResponse<List<FreshCycleInfo>>(200L, null, calendarService.getFreshcycleinfo(startMonth, endMonth));
    }

    /**
     * 获取复苏周期信息
     */
    @GetMapping("/get/recoverycycleinfo")
    public ApiResponse<List<RecoveryCycleInfo>> getRecoveryCycleInfo(
            @RequestParam(value = "startMonth", required = false) String startMonth,
            @RequestParam(value = "endMonth", required = false) String endMonth) {

        // Follows the same month-range contract as the fresh-cycle endpoint.
        return new ApiResponse<List<RecoveryCycleInfo>>(200L, null, calendarService.getRecoveryCycleInfo(startMonth, endMonth));
    }

    /**
     * 获取占位周期数据信息(iui占位周期信息)
     */
    @GetMapping("/get/iui")
    public ApiResponse<List<FreshCycleObservationRecord>> getIui(@RequestParam("cycleNumber") String cycleNumber) {

        // Because cycleNumber is required, Spring rejects a request without it before this method
        // runs.
        return new ApiResponse<List<FreshCycleObservationRecord>>(200L, null, calendarService.getIui(cycleNumber));
    }

    /**
     * 获取占位周期数据信息(neonate产房新生儿信息)
     */
    @GetMapping("/get/neonate")
    public ApiResponse<List<Neonate>> getNeonate(@RequestParam("cycleNumber") String cycleNumber) {

        // The same cycleNumber string is passed through unparsed.
        return new ApiResponse<List<Neonate>>(200L, null, calendarService.getNeonate(cycleNumber));
    }

    /**
     * 获取占位周期数据信息(drug用药史)
     */
    @GetMapping("/get/drug")
    public ApiResponse<List<DrugUsageRecord>> getDrug(@RequestParam("cycleNumber") String cycleNumber) {

        // Repeats the 200 wrapping used by every handler.
        return new ApiResponse<List<DrugUsageRecord>>(200L, null, calendarService.getDrug(cycleNumber));
    }

    /**
     * 获取占位周期数据信息(fetembrec胚胎冻存信息)
     */
    @GetMapping("/get/fetembrec")
    public ApiResponse<List<RecoverCycleObservationRecord>> getFetembrec(@RequestParam("cycleNumber") String cycleNumber) {

        // The response element type comes from the service's return type.
        return new ApiResponse<List<RecoverCycleObservationRecord>>(200L, null, calendarService.getFetembrec(cycleNumber));
    }

}
