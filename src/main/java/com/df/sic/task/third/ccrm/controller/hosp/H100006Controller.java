/*
 * Deletes a medical advice by POSTing the prescription number as JSON to an external service, and
 * accepts prescription status updates that it hands to HisService. The delete target is the
 * configured base URL joined directly with a configurable path. It succeeds only when the remote
 * JSON has code "200". Otherwise it returns a failure carrying the remote message, or a default
 * text if the call or parsing throws.
 */
package com.df.sic.task.third.ccrm.controller.hosp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.task.third.ccrm.controller.hosp.req.PrescriptionRequest;
import com.df.sic.task.third.ccrm.service.his.HisService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/medical/advice")
public class H100006Controller {
    private static final Logger log = LoggerFactory.getLogger(H100006Controller.class);
    /**
     * The base URL has an empty default and is joined to the path without adding a separator, so
     * it must be configured with a host for the call to reach anywhere.
     */
    @Value("${hospital.sivf.url:}")
    private String sivfUlr;
    @Value("${hospital.sivf.deleteMedicalAdvice:/sivf/center/deleteMedicalAdvice}")
    private String deleteMedicalAdvice;
    @Autowired
    private HisService hisService;

    /**
     * 删除医嘱
     * @param presciptionNumber 处方号
     */
    @DeleteMapping(value = "/{presciptionNumber}")
    public ApiResponse deleteMedicalAdvice(@PathVariable("presciptionNumber") String presciptionNumber){
        log.info("根据医嘱号删除医嘱^presciptionNumber:{}", presciptionNumber);
        JSONObject requestObject = new JSONObject();
        requestObject.put("prescriptionNumber", presciptionNumber);
        String requestJson = requestObject.toJSONString();
        // This default message survives only when an exception is thrown; a non-200 answer
        // overwrites it with the remote message.
        String message = "请求失败";
        try {
            String responseJson = HttpUtils.doPost(sivfUlr + deleteMedicalAdvice, requestJson);
            log.debug("删除医嘱结果^res:{}", responseJson);
            // Unparseable text throws here, and a null parse result throws on the next line. Both
            // are caught below and end in the failure response with the default message.
            JSONObject jsonObject = JSON.parseObject(responseJson);
            if("200".equals(jsonObject.getString("code"))){
                log.info("删除医嘱成功^presciptionNumber:{}", presciptionNumber);
                return ApiResponse.success("请求成功");
            }else {
                // The remote message may be null; it is passed to ApiResponse.failed as it is.
                message = jsonObject.getString("message");
            }
        } catch (Exception e) {
            // The exception is not rethrown; control falls through to the shared failure log and
            // response.
            log.error("删除医嘱发生异常^err:{},errMsg:{}", e.getMessage(), e.getStackTrace());
        }
        log.error("删除医嘱失败^presciptionNumber:{}", presciptionNumber);
        // This is reached both when the remote code is not "200" and when anything threw.
        return ApiResponse.failed(message);
    }

    /**
     * This handles POST on the bare /medical/advice path. It answers "created" with no body once
     * the service returns, and an exception from the service propagates to the caller.
     */
    @PostMapping
    public ApiResponse syncStatus(@RequestBody PrescriptionRequest prescriptionRequest){
        log.debug("同步处方状态^req:{}", JSON.toJSONString(prescriptionRequest));
        hisService.syncPaymentStatus(prescriptionRequest);
        return ApiResponse.created(null);
    }
}
