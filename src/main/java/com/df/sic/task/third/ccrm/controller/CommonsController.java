/*
 * Miscellaneous endpoints under /comm that accept queued data messages, serve stored e-signature
 * XML by key, save LIS report data, and forward raw text to a socket client. They also trigger a
 * retry of stored data or a simulated CCRM query for a patient. Each handler hands its inputs to
 * one collaborator and adds no checks of its own, apart from the Base64 fallback when reading XML.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.SignXmlMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.service.CommonsService;
import com.df.sic.task.third.ccrm.service.SaveReportService;
import com.df.sic.task.third.ccrm.service.SocketService;
import com.df.sic.task.third.ccrm.task.socket.SocketClient;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

import org.glassfish.grizzly.http.util.Base64Utils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/comm")
public class CommonsController {

    private static final Logger log = LoggerFactory.getLogger(CommonsController.class);

    @Autowired
    private CommonsService commonsService;

    @Autowired
    private SaveReportService reportService;

    @Autowired
    private SocketClient socketClient;

    @Autowired
    SocketService socketService;

    @Autowired
    private SignXmlMapper signXmlMapper;


    @PostMapping(value = "/receive")
    public String dataReceive(@RequestBody DataQueueMessageDTO req) {
        // The fixed confirmation text is returned once saveNewFile returns; an exception from it
        // propagates instead.
        commonsService.saveNewFile(req);
        return "发送成功";
    }



    @GetMapping(value = "/sign/getxml/{key}")
    public String getSignXml(@PathVariable("key") String key) {
        log.info("根据key查询电子签的xml结构^key:{}", key);
        String xmlByKey = signXmlMapper.getXmlByKey(key);
        try {
            // The decoded bytes become a String using the platform default charset.
            xmlByKey = new String(Base64Utils.decode(xmlByKey));
        } catch (Exception e) {
            // 无法按Base64解码时返回原值
        }
        return xmlByKey;
    }

    @PostMapping(value = "/dataSaveAndUpdate")
    public void dataSaveAndUpdate(CommonLisReportVO vo) {
        // There is no @RequestBody, so vo is bound from request parameters or form fields, not
        // from a JSON body.
        reportService.dataSaveAndUpdate(vo);
    }

    @PostMapping(value = "/ccrm")
    public void ccrmReceive(String data) {
        // data is a plain request parameter and is passed to the socket client unchanged.
        socketClient.sendMessage(data);
    }


    /**
     * 查询DATA数据，再次发送
     *
     * @param type
     * @param startTime
     * @param endTime
     * @param isSivfQueue
     */
    @PostMapping(value = "/retryHandleDataReceive")
    public void retryHandleDataReceive(@RequestParam(value = "type", required = false) String type,
                                       @RequestParam(value = "startTime", required = false) String startTime,
                                       @RequestParam(value = "endTime", required = false) String endTime,
                                       @RequestParam(value = "isSivfQueue", required = false, defaultValue = "false") Boolean isSivfQueue) {

        // type, startTime and endTime may reach the service as null. isSivfQueue becomes false
        // when it is absent.
        commonsService.retryHandleDataReceive(type, startTime, endTime, isSivfQueue);
    }

    /**
     * 根据病人编码和时间跨度模拟中间件中查询业务类请求
     *
     * @param patCode
     * @param beginDate
     * @param endDate
     */
    @GetMapping(value = "/imitateCCRMReqLis")
    public void imitateCCRMReqLis(
            @RequestParam("patCode") String patCode,
            @RequestParam(value = "beginDate", required = false) String beginDate,
            @RequestParam(value = "endDate", required = false) String endDate) {
        // Only patCode is required; the service receives null for any date that is missing.
        commonsService.imitateCCRMReqLis(patCode,beginDate,endDate);
    }

    /**
     * 模拟CCRM请求
     * @param idCardNumber 身份证号
     * @param MedicalCardNumber 就诊卡号
     * @param dataType 数据类型
     */
    @GetMapping(value = "/imitateCCRMReqLis2")
    public void imitateCCRMReqLis2(@RequestParam(value = "idCardNumber", required = false) String idCardNumber,
                                       @RequestParam("MedicalCardNumber") String MedicalCardNumber,
                                       @RequestParam("dataType") String dataType) {
        // MedicalCardNumber and dataType are required, while idCardNumber may be null.
        commonsService.imitateCCRMReqLis2(idCardNumber, MedicalCardNumber, dataType);
    }
}
