/*
 * Receives hospital lab (LIS) and radiology (PACS) report messages over HTTP POST and turns each
 * one into a list of CommonLisReportVO records, one record per order detail that yields result
 * rows. Both handlers follow the same path: read the head's transaction code, copy patient and
 * report header fields into a template VO, clone that template per order detail, attach result
 * rows, store the list as JSON in a DataReceive row, and put a message pointing at that row on the
 * queue. RAD0106 messages that reach the LIS endpoint are handed to the PACS handler. Each handler
 * answers with a response head built from the request head, carrying a success or fail ack code.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.Body;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.Handle;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.Head;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.ListRequest;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.OrderDetail;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.OrderGroup;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.PatientIdentifier;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.Request;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.Response;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain.ResponseHead;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

public class H100084PushWebServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(H100084PushWebServiceImpl.class);
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * Identifier type that marks the medical card number in the patient identifier list;
     * getMedicalCardNumber returns the number of the first identifier of this type.
     */
    private static final String CARD_NAME = "PatientID";

    private static final String REPORT_ID = "CISOrderDetailNo";

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;
    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    private static final String FAIL = "";


    /**
     * Exceptions thrown anywhere in the outer try, including null pointers from missing nested
     * fields or a null tranCode in the switch, are caught and answered with a fail response.
     * Exceptions inside the per-observation try only drop that one observation.
     */
    @PostMapping(value = "/lis")
    public Response receiveLisData(@RequestBody ListRequest listRequest) {
        Request request = listRequest.getRequest();
        // 对象转字符串
        ObjectMapper objectMapper = new ObjectMapper();
        // If Jackson cannot serialize the request, the exception is swallowed and the debug log
        // prints null; parsing still goes on.
        String jsonString = null;
        try {
            jsonString = objectMapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
        }
        log.debug("收到lis/PACS报告信息^data:{}", jsonString);
        // 接受到消息之后进行解析，将解析结果保存到数据库中

        //解析报告
        Head head = request.getHead();
        try {

            //根据检验 检查 放射不同的交易类型解析报告
            String tranCode = head.getTranCode();
            Body body = request.getBody();
            List<CommonLisReportVO> lisReportVOList = new ArrayList<>();
            // Template holding fields shared by every detail of the message (patient name, clinic
            // number, card number, report title and time); each order detail gets a property copy
            // of it.
            CommonLisReportVO lisReportVO = new CommonLisReportVO();
            String patientName = "";
            String medicalCardNumber = "";
            List<OrderGroup> orderGroupList = new ArrayList<>();
            String type = "";
            switch (tranCode) {
                case "LAB0103":
                    type = "LIS";
                    //检验
                    patientName = body.getDemography().getPatientName();
                    lisReportVO.setPatientName(patientName);
                    lisReportVO.setClinicNumber(body.getDemography().getSsn());
                    lisReportVO.setClinicNumber(body.getPatientVisit().getVisitNumber());
                    // With no PatientID identifier, the request is rejected before any detail is
                    // parsed, so nothing is stored or queued.
                    medicalCardNumber = getMedicalCardNumber(body);
                    if ("".equals(medicalCardNumber)) {
                        log.error("查询就诊卡号失败^cardNoData:{}", JSON.toJSONString(body.getDemography().getPatientIdentifierList()));
                        return getFailResponse(head);
                    }
                    lisReportVO.setMedicalCardNumber(medicalCardNumber);

                    //解析检验报告 报告单标题  报告时间
                    lisReportVO.setInspectionReportTitle(body.getReport().getReportName());
                    // Report time is optional: if the handle list is null or empty, the exception
                    // is logged and the time is left unset instead of failing the request.
                    try {
                        String inspectionReportTime = getInspectionReportTime(body);
                        lisReportVO.setInspectionReportTime(inspectionReportTime);
                    } catch (Exception e) {
                        log.error("设置报告时间失败^data:{}", JSON.toJSONString(body.getReport().getHandleList()));
                    }

                    //解析检验报告详情
                    orderGroupList = body.getOrderGroupList();
                    // An empty or null order group list fails the whole request, because there
                    // would be nothing to store.
                    if (CollectionUtils.isEmpty(orderGroupList)) {
                        log.error("解析lis详情失败^data:{}", JSON.toJSONString(orderGroupList));
                        return getFailResponse(head);
                    }
                    //遍历检验组套
                    int[] inspectionReportIndex = {0};
                    for (OrderGroup orderGroup : orderGroupList) {

                        //orderGroup相当于一个组套
                        //每个orderGroup下都有n个OrderDetail
                        orderGroup.getOrderDetailGroupList().stream().forEach(details -> {

                            // An exception here or further down in this lambda, outside the
                            // per-observation try, escapes to the outer catch and fails the whole
                            // message.
                            OrderDetail orderDetail = details.getOrderDetail();
                            log.debug("解析lis报告详情信息^detail:{}", JSON.toJSONString(orderDetail));
                            //每个OrderDetail对应一个lisVO
                            CommonLisReportVO lisVo = new CommonLisReportVO();
                            // Spring BeanUtils copies the template's properties into the new VO,
                            // so each detail starts with the shared patient and report fields. The
                            // title is then replaced per detail.
                            BeanUtils.copyProperties(lisReportVO, lisVo);
                            //报告标题取项目名称，取不到时用分组名称
                            lisVo.setInspectionReportTitle(getInspectionReportTitle(orderDetail));
                            lisVo.setInspectionReportCode(orderDetail.getServiceInfo().getItemInfo().getNo());
                            //每个lis报告报告单id为组套id+ 偶数 确保的稳定性
                            lisVo.setInspectionReportId(getInspectionReportId(orderGroup) + inspectionReportIndex[0]);
                            // The report id is the group's apply number with the counter appended
                            // as text. LIS counters run 0, 2, 4 and PACS counters run 1, 3, 5, so
                            // the two endpoints yield different ids for the same apply number.
                            // Example: apply number A7 with three LIS details gives A70, A72, A74;
                            // the PACS handler would give A71, A73, A75.
                            inspectionReportIndex[0] += 2;

                            List<CommonLisReportVO.LisReportResultVO> lisDetailVoList = new ArrayList<>();
                            // Each observation becomes one result row carrying value, unit,
                            // reference range, abnormal flag and item name, and is tagged with the
                            // detail's report id. A null unit or identifier throws inside the try,
                            // so only that row is skipped.
                            orderDetail.getObservationResultList().forEach(observationResult -> {

                                // 解析每个检验检查项目详情
                                try {

                                    //一个组套下的多个明细项目
                                    CommonLisReportVO.LisReportResultVO lisDetailReportVo = new CommonLisReportVO.LisReportResultVO();
                                    lisDetailReportVo.setTestingItemValue(observationResult.getObservationValue());
                                    lisDetailReportVo.setTestingItemValueUnit(observationResult.getUnits().getIdentifier());
                                    lisDetailReportVo.setReferenceValueRange(observationResult.getReferencesRange());
                                    lisDetailReportVo.setTestItemResultFlag(observationResult.getAbnormalFlags());
                                    lisDetailReportVo.setInspectionReportId(lisVo.getInspectionReportId());
                                    lisDetailReportVo.setTestingItemName(observationResult.getObservationIdentifier().getText());
                                    lisDetailVoList.add(lisDetailReportVo);
                                } catch (Exception e) {
                                    log.error("解析lis详情信息失败^msg:{},data:{},err:{}", e.getMessage(),
                                            JSON.toJSONString(observationResult), e.getStackTrace());
                                }
                            });
                            // A detail with no usable observations is left out of the list
                            // entirely, so it is neither stored nor queued.
                            if (lisDetailVoList.size() > 0) {
                                lisVo.setReportResultList(lisDetailVoList);
                                lisReportVOList.add(lisVo);
                            }

                        });

                    }

                    log.info("收到{}解析成功^size:{}", type, lisReportVOList.size());

                    //保存到数据库
                    DataReceive dataReceive = initDataReceive(type, JSON.toJSONString(lisReportVOList));
                    // The row is inserted before the queue message is sent. Its id was already
                    // generated in initDataReceive, so the dbId in the message refers to the
                    // stored row.
                    saveDataReceiveMapper.insertData(dataReceive);

                    //发送到dataqueue
                    DataQueueMessageDTO dto = new DataQueueMessageDTO();
                    dto.setDbId(dataReceive.getId());
                    dto.setType(dataReceive.getType());
                    dto.setSystemName(DFSystemEnum.CCRM.getCode());
                    // The DTO carries only the row id, the type (LIS here) and the CCRM system
                    // code; consumers read the parsed reports from the stored row.
                    webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());

                    break;
                // Radiology messages sent to this endpoint are processed by the PACS handler with
                // the same request, which also builds its own response.
                case "RAD0106":
                    //放射
                    return receivePacsData(listRequest);
                // Unknown transaction codes are logged and acknowledged as success without storing
                // or queuing anything.
                default:
                    log.info("接收到的数据类型不匹配，忽略^TranCode:{}", tranCode);
                    return getSuccessResponse(head);
            }
        } catch (Exception e) {
            log.error("接收lis/pacs报告信息失败^err:{},msg:{},errDetail:{}", e.getMessage(), JSON.toJSONString(request), e.getStackTrace());
            return getFailResponse(head);
        }

        return getSuccessResponse(head);
    }

    /**
     * Prefers the service item text when it is non-blank. Otherwise it uses the filler group text,
     * which may itself be null. Any exception on the first path is ignored silently; one on the
     * second is logged and yields an empty title.
     */
    private static String getInspectionReportTitle(OrderDetail orderDetail) {
        try {

            String text = orderDetail.getServiceInfo().getItemInfo().getText();
            if (StringUtils.isNotBlank(text)) {
                return text;
            }
        } catch (Exception e) {

        }
        try {
            return orderDetail.getFillerGroup().getText();
        } catch (Exception e) {
            log.error("解析报告标题失败^orderDetail:{}", JSON.toJSONString(orderDetail));
            return "";
        }

    }

    /**
     * Handles only RAD0106. It builds the same template-and-clone structure as the LIS handler but
     * keeps just three observation kinds per detail. Any other code is acknowledged as success
     * without being stored.
     */
    @PostMapping(value = "/pacs")
    public Response receivePacsData(@RequestBody ListRequest listRequest) {

        Request request = listRequest.getRequest();
        // 对象转字符串
        ObjectMapper objectMapper = new ObjectMapper();
        String jsonString = null;
        try {
            jsonString = objectMapper.writeValueAsString(request);
        } catch (JsonProcessingException e) {
        }
        log.debug("收到PACS报告信息^data:{}", jsonString);
        // 接受到消息之后进行解析，将解析结果保存到数据库中

        //解析报告
        Head head = request.getHead();

        try {

            //根据检验 检查 放射不同的交易类型解析报告
            String tranCode = head.getTranCode();
            Body body = request.getBody();
            List<CommonLisReportVO> lisReportVOList = new ArrayList<>();
            CommonLisReportVO lisReportVO = new CommonLisReportVO();

            switch (tranCode) {
                case "RAD0106":
                    //放射
                    String patientName = body.getDemography().getPatientName();
                    lisReportVO.setPatientName(patientName);
                    lisReportVO.setClinicNumber(body.getDemography().getSsn());
                    lisReportVO.setClinicNumber(body.getPatientVisit().getVisitNumber());
                    // Same card lookup as the LIS path: a missing PatientID identifier fails the
                    // request before any detail is parsed.
                    String medicalCardNumber = getMedicalCardNumber(body);
                    if ("".equals(medicalCardNumber)) {
                        log.error("查询就诊卡号失败^cardNoData:{}", JSON.toJSONString(body.getDemography().getPatientIdentifierList()));
                        return getFailResponse(head);
                    }
                    lisReportVO.setMedicalCardNumber(medicalCardNumber);

                    //解析pacs报告 报告单标题  报告时间
                    lisReportVO.setInspectionReportTitle(body.getReport().getReportName());
                    try {
                        String inspectionReportTime = getInspectionReportTime(body);
                        lisReportVO.setInspectionReportTime(inspectionReportTime);
                    } catch (Exception e) {
                        log.error("设置报告时间失败^data:{}", JSON.toJSONString(body.getReport().getHandleList()));
                    }

                    //解析pacs报告详情
                    List<OrderGroup> orderGroupList = body.getOrderGroupList();
                    if (CollectionUtils.isEmpty(orderGroupList)) {
                        log.error("解析Pacs详情失败^data:{}", JSON.toJSONString(orderGroupList));
                        return getFailResponse(head);
                    }

                    //遍历pacs组套
                    int[] inspectionReportIndex = {1};
                    // The odd-valued counter starts at 1 and is shared across all groups of this
                    // request, as in the LIS path.
                    for (OrderGroup orderGroup : orderGroupList) {

                        //orderGroup相当于一个组套
                        //每个orderGroup下都有n个OrderDetail
                        orderGroup.getOrderDetailGroupList().stream().forEach(details -> {

                            OrderDetail orderDetail = details.getOrderDetail();
                            log.debug("解析Pacs报告详情信息^detail:{}", JSON.toJSONString(orderDetail));
                            //每个OrderDetail对应一个lisVO
                            CommonLisReportVO lisVo = new CommonLisReportVO();
                            BeanUtils.copyProperties(lisReportVO, lisVo);
                            //报告标题取项目名称，取不到时用分组名称
                            lisVo.setInspectionReportTitle(getInspectionReportTitle(orderDetail));
                            //将项目编号作为报告code
                            lisVo.setInspectionReportCode(orderDetail.getServiceInfo().getItemInfo().getNo());
                            //每个pacs报告的报告单id为组套id+ 奇数 确保的稳定性
                            lisVo.setInspectionReportId(getInspectionReportId(orderGroup) + inspectionReportIndex[0]);
                            // Example: apply number R3 with two details gives report ids R31 and
                            // R33.
                            inspectionReportIndex[0] += 2;

                            // Result rows appear in the order of the observation list.
                            // Observations whose identifier is not JCJL, JCSJ or JCBW add nothing,
                            // so a detail containing only such observations is dropped by the size
                            // check below.
                            List<CommonLisReportVO.LisReportResultVO> lisDetailVoList = new ArrayList<>();
                            // JCJL 结果  JCBW  部位  JCSJ 所见
                            orderDetail.getObservationResultList().forEach(observationResult -> {

                                // 解析每个检验检查项目详情
                                try {

                                    //检测报告只需要  JCJL 结果  JCBW  部位  JCSJ 所见
                                    if ("JCJL".equals(observationResult.getObservationIdentifier().getIdentifier())) {
                                        //结果
                                        CommonLisReportVO.LisReportResultVO result = new CommonLisReportVO.LisReportResultVO();
                                        // JCJL maps to a row named 结果 (result), holding only the
                                        // observation value; unit, range and flag stay unset for
                                        // PACS rows.
                                        result.setInspectionReportId(lisVo.getInspectionReportId());
                                        result.setTestingItemName("结果");
                                        result.setTestingItemValue(observationResult.getObservationValue());
                                        lisDetailVoList.add(result);
                                    }
                                    // JCSJ maps to a row named 所见 (findings).
                                    if ("JCSJ".equals(observationResult.getObservationIdentifier().getIdentifier())) {
                                        //所见
                                        CommonLisReportVO.LisReportResultVO seen = new CommonLisReportVO.LisReportResultVO();
                                        seen.setInspectionReportId(lisVo.getInspectionReportId());
                                        seen.setTestingItemName("所见");
                                        seen.setTestingItemValue(observationResult.getObservationValue());
                                        lisDetailVoList.add(seen);
                                    }
                                    if ("JCBW".equals(observationResult.getObservationIdentifier().getIdentifier())) {
                                        //部位
                                        CommonLisReportVO.LisReportResultVO lisDetailReportVo = new CommonLisReportVO.LisReportResultVO();
                                        lisDetailReportVo.setInspectionReportId(lisVo.getInspectionReportId());
                                        lisDetailReportVo.setTestingItemName("部位");
                                        lisDetailReportVo.setTestingItemValue(observationResult.getObservationValue());
                                        lisDetailVoList.add(lisDetailReportVo);
                                    }
                                } catch (Exception e) {
                                    log.error("解析Pacs详情信息失败^msg:{},data:{},err:{}", e.getMessage(),
                                            JSON.toJSONString(observationResult), e.getStackTrace());
                                }
                            });
                            // Only details with at least one of the three kept observations are
                            // added to the stored list.
                            if (lisDetailVoList.size() > 0) {
                                lisVo.setReportResultList(lisDetailVoList);
                                lisReportVOList.add(lisVo);
                            }

                        });

                    }

                    log.info("收到Pacs解析成功^size:{}", lisReportVOList.size());

                    //保存到数据库
                    DataReceive dataReceive = initDataReceive("PACS", JSON.toJSONString(lisReportVOList));
                    // Stored with the fixed type PACS, which is also the type carried in the queue
                    // message below.
                    saveDataReceiveMapper.insertData(dataReceive);

                    //发送到dataqueue
                    DataQueueMessageDTO dto = new DataQueueMessageDTO();
                    dto.setDbId(dataReceive.getId());
                    dto.setType(dataReceive.getType());
                    dto.setSystemName(DFSystemEnum.CCRM.getCode());
                    webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());

                    break;
                // Any code other than RAD0106, including lab codes sent to this endpoint, is
                // acknowledged as success and ignored.
                default:
                    log.info("接收到的数据类型不匹配，忽略^TranCode:{}", tranCode);
                    return getSuccessResponse(head);
            }
        } catch (Exception e) {
            log.error("接收lis报告信息失败^err:{},msg:{},errDetail:{}", e.getMessage(), JSON.toJSONString(request), e.getStackTrace());
            return getFailResponse(head);
        }

        return getSuccessResponse(head);
    }


    /**
     * Returns the time of the first handle whose type identifier is Publish. If no handle matches,
     * it falls back to the first handle's time. An empty list makes get(0) throw, and a null list
     * or null type throws earlier; the callers catch these and leave the time unset.
     */
    private static String getInspectionReportTime(Body body) {
        List<Handle> handleList = body.getReport().getHandleList();
        for (Handle handle : handleList) {
            if ("Publish".equals(handle.getType().getIdentifier()))
                return handle.getHandleTime();
        }
        return handleList.get(0).getHandleTime();
    }


    /**
     * Builds the storage row with a new UUID id, the configured hospital code, identical create
     * and update times, and the serialized report list as response content.
     */
    private DataReceive initDataReceive(String type, String data) {
        DataReceive dataReceive = new DataReceive();
        dataReceive.setId(IdUtil.fastUUID());
        dataReceive.setHospitalCode(hospitalCode);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setResponseContent(data);
        dataReceive.setType(type);
        return dataReceive;
    }

    /**
     * The group's apply number is the base of every report id derived from it. A group without an
     * apply entry throws and fails the whole request.
     */
    private String getInspectionReportId(OrderGroup orderGroup) {
        //组套的申请编号
        return orderGroup.getApply().getApplyNo();
    }

    /**
     * The success ack code is set on top of the shared response head; no ack message is set.
     */
    private Response getSuccessResponse(Head head) {
        Response commonResponse = getCommonResponse(head);
        commonResponse.getHead().setAckCode("100.2");
        return commonResponse;
    }


    /**
     * The fail response uses ack code 300 and the message 数据不完整 (data incomplete) for every
     * failure cause, whether a missing card number, an empty group list or a caught exception.
     */
    private Response getFailResponse(Head head) {
        Response commonResponse = getCommonResponse(head);
        commonResponse.getHead().setAckCode("300");
        commonResponse.getHead().setAckMessage("数据不完整");
        return commonResponse;
    }

    /**
     * The response head copies version, content type, sender and receiver ids, message id and
     * security fields from the request head, so the reply echoes the incoming message id.
     */
    private Response getCommonResponse(Head head) {
        ResponseHead responseHead = new ResponseHead();
        //复制参数
        responseHead.setVersion(head.getVersion());
        responseHead.setContentType(head.getContentType());
        // The content encoding is fixed to UTF-8 whatever the request declared.
        responseHead.setContentEncoding("UTF-8");
        responseHead.setOrgId(head.getOrgId());
        responseHead.setAppId(head.getAppId());
        responseHead.setRecOrgId(head.getRecOrgId());
        responseHead.setRecAppId(head.getRecAppId());
        responseHead.setMessageId(head.getMessageId());
        responseHead.setSecurityPolicy(head.getSecurityPolicy());
        responseHead.setSecurityContent(head.getSecurityContent());
        // The timestamp is the current epoch milliseconds as a decimal string, taken when the
        // response is built.
        responseHead.setTimestamp(System.currentTimeMillis() + "");

        Response response = new Response();
        response.setHead(responseHead);
        return response;
    }

    // 定义一个方法来获取就诊卡号
    private String getMedicalCardNumber(Body body) {

        // The Demography entry is required here: if it is null this throws, and the caller's outer
        // catch turns that into a fail response.
        List<PatientIdentifier> patientIdentifierList = body.getDemography().getPatientIdentifierList();
        if (patientIdentifierList == null)
            return "";
        // Returns the id number of the first identifier whose type is PatientID; later identifiers
        // of the same type are ignored.
        for (PatientIdentifier patientIdentifier : patientIdentifierList) {
            if (CARD_NAME.equals(patientIdentifier.getIdType()))
                return patientIdentifier.getIdNumber();
        }
        return FAIL;
    }
}
