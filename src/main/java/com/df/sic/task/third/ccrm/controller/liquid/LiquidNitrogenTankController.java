/*
 * Exposes HTTP endpoints under "liquid" for liquid nitrogen tank readings. A POST hands a JSON
 * list of tank records to LiquidNitrogenTankService for saving and reports how many were stored. A
 * GET passes a begin and end time to the same service and returns the matching records. Both
 * answer with ApiResponse, built from a numeric status code and a Chinese message.
 */
package com.df.sic.task.third.ccrm.controller.liquid;

import cn.hutool.json.JSONUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.LiquidNitrogenTankDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.MonitoringEquipmentDataDTO;
import com.df.sic.task.third.ccrm.service.liquid.LiquidNitrogenTankService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("liquid")
public class LiquidNitrogenTankController {
    private static final Logger logger = LoggerFactory.getLogger(LiquidNitrogenTankController.class);

    @Autowired
    LiquidNitrogenTankService liquidNitrogenTankService;
    @PostMapping("save/tankData")
    public ApiResponse<Integer> savaTankData(@RequestBody List<LiquidNitrogenTankDTO> req){
        logger.info("开始录入液氮罐数据,入参:{},本次传入数据条数:{}", JSONUtil.toJsonPrettyStr(req), req.size());
        // An empty list returns 400 with a count of 0 and never reaches the service.
        if(CollectionUtils.isEmpty(req)){
            return new ApiResponse(400L,"液氮罐数据为空,请检查入参！",0);
        }
        // The service returns the number of saved rows, which is echoed both in the message and as
        // the response data.
        Integer msg=liquidNitrogenTankService.saveLiquidInfo(req);

        return new ApiResponse(200L,"液氮罐数据成功插入"+msg+"条数据",msg);
    }

    /**
     * beginTime and endTime arrive as plain query-string parameters and are passed to the service
     * as text, unparsed.
     */
    @GetMapping("get/liquidInfo")
    public ApiResponse<MonitoringEquipmentDataDTO> getMonitoringEquipmentData(String beginTime,String endTime){
        // 参数校验
        if (StringUtils.isBlank(beginTime) || StringUtils.isBlank(endTime)) {
            return ApiResponse.failed("请检查入参");
        }
        logger.info("查询液氮罐数据，入参beginTime:{},endTime:{}",beginTime,endTime);
        List<LiquidNitrogenTankDTO> liquidInfos = liquidNitrogenTankService.selectLiquidInfo(beginTime, endTime);
        // No matching rows still yields status 200, but the data is the number 0 rather than an
        // empty list.
        if(CollectionUtils.isEmpty(liquidInfos)){
            return new ApiResponse(200L,"未查询到液氮罐数据！",0);
        }

        // The raw constructor carries the record list itself as the data, with its size in the
        // message.
        return new ApiResponse(200L,"成功获取液氮罐数据"+liquidInfos.size()+"条数据",liquidInfos);
    }
}
