/*
 * Backs a cross-origin tool page with three endpoints. parsexml lists the XPaths found in posted
 * XML via CommonsService, and invoke forwards a SOAP request to a given URL through
 * ServiceCallerUtil and returns the reply. info looks up patients for a chief-complaint query.
 * Each endpoint returns a failed ApiResponse with a message when its input or result is empty.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.sic.task.third.ccrm.utils.SaxFragmentContentHandler;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.domain.common.query.ChiefComplaintQuery;
import com.df.spi.hospital.domain.common.vo.PatientInfoVO;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@CrossOrigin
public class ToolUIController {

    @Autowired
    private CommonsService commonsService;

    @CrossOrigin
    @PostMapping("parsexml")
    public ApiResponse parsexml(String xml) {
        // Both a null and an empty xml parameter fail this check and get the failed response
        // below.
        if (StringUtils.isNotNullOrEmpty(xml)) {
            List<SaxFragmentContentHandler.SaxData> xPaths = commonsService.getXPaths(xml);

            return ApiResponse.success(xPaths);
        }
        return ApiResponse.failed("数据不能为空");
    }

    @PostMapping("invoke")
    public ApiResponse invoke(String url,String xml,String soapAction) {
        // When both url and xml are present, the request is sent. A missing url with xml present
        // gives the url message, and a present url with an empty xml gives the xml message. Every
        // other combination, such as both being missing, falls through to the final message.
        if(StringUtils.isNotNullOrEmpty(url) && StringUtils.isNotNullOrEmpty(xml)){
            String dataStartString = "";
            String dataEndString = "";
            String dataString = ServiceCallerUtil.dynamicCallWsSoap(url,
                    soapAction, null, xml, dataStartString,
                    dataEndString);
            return ApiResponse.success(dataString);
        }else if(StringUtils.isNullOrEmpty(url) && StringUtils.isNotNullOrEmpty(xml)){
            return ApiResponse.failed("url不能为空");
        }else if(StringUtils.isNotNullOrEmpty(url) && StringUtils.isEmpty(xml)){
            return ApiResponse.failed("xml不能为空");
        }
        return ApiResponse.failed("url和xml数据不能为空");
    }

    /**
     * 患者信息
     */
    @GetMapping("info")
    public ApiResponse<List<PatientInfoVO>> patientInfo(ChiefComplaintQuery query){
        List<PatientInfoVO> list = commonsService.patientInfo(query);
        // A null list and an empty list both make CollectionUtils.isNotEmpty false, so either one
        // yields the failed response.
        if(CollectionUtils.isNotEmpty(list)){
            return ApiResponse.success(list);
        }

        return ApiResponse.failed("数据为空");
    }

}
