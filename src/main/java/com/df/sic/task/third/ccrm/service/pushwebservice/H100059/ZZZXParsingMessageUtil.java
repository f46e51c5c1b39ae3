/*
 * Turns a pushed report message, given as a nested map, into one CommonLisReportVO serialized as a
 * one-element JSON array. morphologyParse copies header fields from the "body" map and reformats
 * effectiveTime from the compact yyyyMMddHHmmss form to yyyy-MM-dd HH:mm:ss. It then expands each
 * entry of "examItems" into three result rows. The two static date formatters are shared across
 * calls and are used only inside a block synchronized on the class. A null or empty input map, or
 * an effectiveTime that does not match the pattern, yields an empty string.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100059;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSONObject;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息解析器 (心电图、检验报告、病理报告)
 */
public class ZZZXParsingMessageUtil {
    private static final Logger logger = LoggerFactory.getLogger(ZZZXParsingMessageUtil.class);
    /**
     * SimpleDateFormat holds mutable parse state, so these shared instances are touched only while
     * holding the class lock.
     */
    private static SimpleDateFormat sampleDate = new SimpleDateFormat("yyyyMMddHHmmss");
    private static SimpleDateFormat sampleString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 心电图报告、检验报告、病理报告
     */
    public static String morphologyParse(Map<String, Object> map) {
        // Hutool treats both null and an empty map as empty, so either case skips all parsing and
        // falls through to the empty-string return.
        if (CollectionUtil.isNotEmpty(map)) {
            CommonLisReportVO commonVO = new CommonLisReportVO();
            List<CommonLisReportVO.LisReportResultVO> reportResultList = new ArrayList<>();
            try {
                //获取body对象
                Map<String, Object> body = (Map<String, Object>) map.get("body");
                String body_examReportRoot = (String) body.get("examReportRoot");
                //检验申请单号
                commonVO.setInspectionReportId((String) body.get("reportId"));
                //检验报告时间
                synchronized (ZZZXParsingMessageUtil.class) {
                    // Fourteen digits become the dashed, spaced and colon-separated form; a value
                    // that fails to parse throws ParseException, which aborts the whole report.
                    commonVO.setInspectionReportTime(sampleString.format(sampleDate.parse(body.get("effectiveTime").toString())));
                }
                //报告名称
                commonVO.setInspectionReportTitle((String) body.get("reportTypeName"));
                //患者id
                commonVO.setPatientId((String) body.get("patientLid"));
                //就诊类型
                commonVO.setVisitType((String) body.get("visitTypeName"));
                //门诊号
                commonVO.setClinicSequenceNumber((String) body.get("visitOrdNo"));
                //患者姓名
                commonVO.setPatientName((String) body.get("patientName"));
                //病历号
                commonVO.setMedicalCardNumber((String) body.get("medicalVisitNo"));
                //床位号
                commonVO.setBedNumber((String) body.get("bedNo"));

                // Only the first reportDoctors entry supplies the report operator; without the
                // key, the operator is left unset.
                if (body.get("reportDoctors") != null) {
                    //报告医生jsonArray
                    List<Map<String, Object>> body_reportDoctors_List = (List<Map<String, Object>>) body.get("reportDoctors");
                    //报告医生
                    commonVO.setReportOperator((String) body_reportDoctors_List.get(0).get("reportDoctorName"));
                }
                //申请医生
                commonVO.setApplyOperator((String) body.get("requestDoctorName"));
                //送检科室
                commonVO.setApplyDepartment((String) body.get("requestDeptName"));

                //检验结果行jsonArray
                List<Map<String, Object>> body_examItems_List = (List<Map<String, Object>>) body.get("examItems");
                //循环检验结果行jsonArray
                for (Map<String, Object> body_examItems : body_examItems_List) {
                    //结果
                    CommonLisReportVO.LisReportResultVO pacsReportResult = new CommonLisReportVO.LisReportResultVO();
                    //所见
                    CommonLisReportVO.LisReportResultVO pacsReportResultSee = new CommonLisReportVO.LisReportResultVO();
                    //部位
                    CommonLisReportVO.LisReportResultVO pacsReportResultWay = new CommonLisReportVO.LisReportResultVO();
                    // Each exam item becomes three rows told apart by these fixed item names:
                    // conclusion, finding and body site.
                    pacsReportResult.setTestingItemName("结果");
                    pacsReportResultSee.setTestingItemName("所见");
                    pacsReportResultWay.setTestingItemName("部位");
                    // Every row repeats the header's report id so it can be matched back to its
                    // report after being flattened into the list.
                    pacsReportResult.setInspectionReportId(commonVO.getInspectionReportId());
                    pacsReportResultSee.setInspectionReportId(commonVO.getInspectionReportId());
                    pacsReportResultWay.setInspectionReportId(commonVO.getInspectionReportId());
                    //结果
                    pacsReportResult.setQualitativeResult((String) body_examItems.get("imagingConclusion"));
                    //所见
                    pacsReportResultSee.setQualitativeResult((String) body_examItems.get("imagingFinding"));
                    //部位
                    pacsReportResultWay.setQualitativeResult((String) body_examItems.get("targetSiteName"));
                    // All three rows share the item's itemCode; they differ only in item name and
                    // in which field supplies the value.
                    pacsReportResult.setTestingItemCode((String) body_examItems.get("itemCode"));
                    pacsReportResultSee.setTestingItemCode((String) body_examItems.get("itemCode"));
                    pacsReportResultWay.setTestingItemCode((String) body_examItems.get("itemCode"));

                    // Rows are added as finding, conclusion, site, so two exam items give six rows
                    // in that repeating order.
                    reportResultList.add(pacsReportResultSee);
                    reportResultList.add(pacsReportResult);
                    reportResultList.add(pacsReportResultWay);
                }
                commonVO.setReportResultList(reportResultList);
            } catch (ParseException e) {
                // A bad time drops every parsed field and returns the same empty string as empty
                // input, so callers cannot tell the two cases apart.
                logger.info("time error,info:{}\n", e.getMessage());
                e.printStackTrace();
                return "";
            }
            // Wrapping in a singleton list makes a successful result a JSON array holding exactly
            // one report.
            return JSONObject.toJSONString(Collections.singletonList(commonVO));
        }
        return "";
    }
}
