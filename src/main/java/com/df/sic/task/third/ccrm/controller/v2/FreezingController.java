/*
 * Serves hospital requests under v2/freezing by handing each call to CCRMService or
 * EmbPaymentRecordService and wrapping the result for the caller. The couple summary endpoint
 * first asks CCRMService for a count of matching couples, and it queries embryo data only when
 * that count is nonzero. The payment endpoints insert records, list them by time range and update
 * them by id, with no logic of their own. The three endpoints that take a validation parameter
 * compare it with validationCode before any lookup. The freeze and thaw lists are then filtered by
 * the shape of each storage position string.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.domain.entity.FreezeDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.ThwDataInfo;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.EmbPaymentRecordDTO;
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;
import com.df.sic.task.third.ccrm.domain.entity.response.ZslyBaseInfo;
import com.df.sic.task.third.ccrm.service.EmbPaymentRecordService;
import com.df.sic.task.third.ccrm.service.ccrm.CCRMService;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "v2/freezing", produces = "application/json")
public class FreezingController {

    private static final Logger logger = LoggerFactory.getLogger(FreezingController.class);

    /**
     * Shared secret checked by getCoupleNames, getFrzInfo and getThwInfo. When the property is
     * absent the value is blank, so all three reject every request.
     */
    @Value("${zl.freezing.validation:}")
    protected String validationCode;

    @Autowired
    CCRMService ccrmService;

    @Autowired
    EmbPaymentRecordService embPaymentRecordService;

    /**
     * 医院请求获取资料信息
     *
     * @param womName     女方姓名
     * @param idCardNumWom 女方证件号
     * @param manName     男方姓名
     * @return ApiResponse<EmbInfoDTO>
     */
    @GetMapping("emb/summaryinfo")
    public ApiResponse<EmbInfoDTO> patientEmbSummaryInfo(String womName, String idCardNumWom, String manName) {
        logger.info("开始进入检验患者是否存在接口，女方证件号:{}, 女方姓名:{}, 男方姓名:{}", idCardNumWom, womName, manName);
        // Number of couples matching the three inputs. Only a count other than zero lets the
        // request go on to the embryo query.
        Integer integer = ccrmService.selectNum(womName, idCardNumWom, manName);
        logger.info("开始进入检验夫妻是否存在接口，反参" + integer);
        // A zero count ends the call with failure code 500, so embryoCount is only queried for a
        // couple that exists.
        if (integer == 0) {
            return ApiResponse.failed(500, "未查询到夫妻信息，请检查输入参数是否有误");
        }
        logger.info("开始进入检验胚胎信息,女方证件号:{}, 女方姓名:{}, 男方姓名:{}", idCardNumWom, womName, manName);
        EmbInfoDTO embryoCount = ccrmService.embryoCount(womName, idCardNumWom, manName);
        logger.info("开始进入检验胚胎是否存在接口,反参" + embryoCount);
        return ApiResponse.success(embryoCount);
    }

    /**
     * 医院推送缴费记录
     *
     * @return ApiResponse<Integer>
     */
    @PostMapping("emb/pay")
    public ApiResponse<Integer> pay4Emb(@RequestBody EmbPaymentRecord embPaymentRecord) {
        logger.info("开始进入缴费信息推送接口，入参" + JSON.toJSONString(embPaymentRecord));
        // The record is logged as JSON before insertion, and the integer the service returns is
        // passed back unchanged as the success payload.
        return ApiResponse.success(embPaymentRecordService.inserEmbPaymentRecord(embPaymentRecord));
    }

    /**
     * 查询在库缴费记录
     *
     * @return ApiResponse<List<EmbPaymentRecordDTO>>
     */
    @GetMapping("emb/getpayment")
    public ApiResponse<List<EmbPaymentRecordDTO>> payment4Emb(String starTime, String endTime) {
        logger.info("开始进入查询缴费记录接口,开始时间: " + starTime);
        // Both bounds are forwarded as raw strings, with no parsing or checking here.
        List<EmbPaymentRecordDTO> embPaymentRecordDtos = embPaymentRecordService.selectEmbPaymentRecordList(starTime, endTime);
        logger.info("开始进入查询缴费记录接口，反参 " + JSON.toJSONString(embPaymentRecordDtos));
        // A null or empty result gives noContent with the message 无数据 rather than a success with
        // an empty list.
        if (CollectionUtil.isNotEmpty(embPaymentRecordDtos)) {
            return ApiResponse.success(embPaymentRecordDtos);
        } else
            return ApiResponse.noContent("无数据");
    }

    /**
     * 根据id修改缴费记录状态
     *
     * @return ApiResponse<Integer>
     */
    @PostMapping("/update/embstatus")
    public ApiResponse<Integer> update(String id) {
        logger.info("开始进入根据id修改状态接口,id: " + id);
        return ApiResponse.success(embPaymentRecordService.updateEmbPaymentRecordById(id));
    }

    /**
     * 根据住院号返回夫妻姓名
     *
     * @return ZslyBaseInfo
     */

    @GetMapping("/no_PatientInfo")
    public ZslyBaseInfo getCoupleNames(@RequestParam String medicalrecord, @RequestParam String validation) {
        // Rejection happens before any data access. Because this endpoint returns ZslyBaseInfo
        // rather than ApiResponse, the failure is reported inside a new ZslyBaseInfo with code
        // 500.
        if (StringUtils.isBlank(validationCode) || !validationCode.equals(validation)) {
            ZslyBaseInfo zslyBaseInfo = new ZslyBaseInfo();
            zslyBaseInfo.setCode(500);
            zslyBaseInfo.setMessage("validation 密钥错误");
            return zslyBaseInfo;
        }
        // The service result is returned directly, with no wrapping.
        ZslyBaseInfo baseInfo = ccrmService.getCoupleNames(medicalrecord);
        return baseInfo;
    }

    /**
     * 信息同步
     *
     * @param frzDate 冷冻日期
     */
    @GetMapping("/frz-info")
    public ApiResponse<List<FreezeDataInfo>> getFrzInfo(@RequestParam String frzDate, @RequestParam String validation) {
        // Same secret check as getCoupleNames, but a failure here is an ApiResponse.failed that
        // carries only the message.
        if (StringUtils.isBlank(validationCode) || !validationCode.equals(validation)) {
            return ApiResponse.failed("validation 密钥错误");
        }
        logger.info("调用根据冷冻日期获取冷冻数据信息列表入参" + frzDate);
        List<FreezeDataInfo> freezeDataInfoList = ccrmService.getFrzInfoByFrzDate(frzDate);
        logger.info("get frzList" + freezeDataInfoList);
        // Only records that pass the position filter below are copied here, so the response can be
        // a success with an empty list.
        List<FreezeDataInfo> resultDataInfoList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(freezeDataInfoList)) {
            for (FreezeDataInfo freezeDataInfoObj : freezeDataInfoList) {
                String embDay = freezeDataInfoObj.getEmbDay();
                // Keeps only the second character, so "D5" becomes "5". Blank values and
                // one-character values are left as they were.
                if (StringUtils.isNotBlank(embDay) && embDay.length() > 1) {
                    embDay = embDay.substring(1, 2);
                }
                freezeDataInfoObj.setEmbDay(embDay);

                //过滤条件：冻存位置按“-”分段，5段时去掉最后一段；
                //只有4段且第4段含字母的才解析绑定，其余不解析绑定。
                String freezePosition = freezeDataInfoObj.getFreezePosition();
                logger.info("freezePosition :" + freezePosition);
                if (StringUtils.isNotBlank(freezePosition)) {
                    //案例A76600-FBS-1-2-C，-个数是4个
                    if (freezePosition.split("-").length == 5) {
                        // Rebuilds the first four segments. For example, "A76600-FBS-1-2-C"
                        // becomes "A76600-FBS-1-2", whose fourth segment "2" has no letter, so
                        // that record is then dropped by the check below.
                        freezePosition = freezePosition.split("-")[0] + "-" + freezePosition.split("-")[1] + "-" + freezePosition.split("-")[2] + "-" + freezePosition.split("-")[3];
                    }
                    //案例：A1002K7A-2，是两个位置的，不解析
                    if (freezePosition.split("-").length == 4) {
                        String regex = ".*[a-zA-Z]+.*";
                        // The fourth segment must contain at least one ASCII letter, so "X-Y-1-2C"
                        // passes on "2C". Positions with any other segment count, such as the
                        // two-segment "A1002K7A-2", never reach this test and are left out.
                        Matcher m = Pattern.compile(regex).matcher(freezePosition.split("-")[3]);
                        if (m.matches()) {
                            //第4段带字母，则解析绑定
                            freezeDataInfoObj.setFreezePosition(freezePosition);
                            resultDataInfoList.add(freezeDataInfoObj);
                        }
                    }
                }

            }
        }

    // Always a success, even when no record survived the filter.
    return ApiResponse.success(resultDataInfoList);
}

/**
 * Applies the same validation and position filter as getFrzInfo to thaw records, using frzCuv as
 * the position. It has no embDay step, and it answers with failed() when nothing is kept.
 */
@GetMapping("/thw-info")
public ApiResponse<List<ThwDataInfo>> getThwInfo(@RequestParam String thwDate,
@RequestParam String validation){

       if(StringUtils.isBlank(validationCode)||!validationCode.equals(validation)){
               return ApiResponse.failed("validation 密钥错误");
               }
               List<ThwDataInfo>thwDataInfoList=ccrmService.getThwInfoByThwDate(thwDate);
               logger.info("thwDataInfoList集合数量{}",thwDataInfoList.size());
               List<ThwDataInfo>thwDataInfoLists=new ArrayList<>();
               for(ThwDataInfo thwDataInfo:thwDataInfoList){
               String frzcuv=thwDataInfo.getFrzCuv();
               if(frzcuv.split("-").length==5){
               frzcuv=frzcuv.split("-")[0]+"-"+frzcuv.split("-")[1]+"-"+frzcuv.split("-")[2]+"-"+frzcuv.split("-")[3];
               // Unlike getFrzInfo, the trimmed value is stored on the record before the letter
               // test, so records that are dropped are also changed.
               thwDataInfo.setFrzCuv(frzcuv);
               }
               if(frzcuv.split("-").length==4){
               String regex=".*[a-zA-Z]+.*";
               // The segment is read back from the record. It matches frzcuv because a trimmed
               // value was already stored above and an untrimmed four-segment value was never
               // changed.
               Matcher m=Pattern.compile(regex).matcher(thwDataInfo.getFrzCuv().split("-")[3]);
               logger.info("冷冻管号{}",thwDataInfo.getFrzCuv().split("-")[3]);
               if(m.matches()){
               thwDataInfoLists.add(thwDataInfo);
               }
               }
               }
               // An empty result is reported as failed() with no message rather than as a success
               // with an empty list.
               return CollectionUtils.isNotEmpty(thwDataInfoLists)?ApiResponse.success(thwDataInfoLists):ApiResponse.failed();
               }
               }
