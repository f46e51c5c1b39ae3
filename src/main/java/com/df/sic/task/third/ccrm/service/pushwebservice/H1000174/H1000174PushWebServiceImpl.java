/*
 * Accepts pushed messages by HTTP POST at /push/h174/data, chooses an action from the request
 * head's transaction code, and replies with a head copied from the request head plus an ack code
 * and message. For PID0101 (type HIS_BASE) and for LAB0103 or MIC0201 (type LIS), the request body
 * is serialized to JSON and stored as a DataReceive row. A queue message carrying that row's id
 * and type is then sent. MIC0202, LAB0104 and PID0102 are acknowledged with 100 and nothing is
 * stored. Any other code, or a missing head or blank code, gets 400.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H1000174;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.df.sic.common.util.StringUtils;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain.Api174Req;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain.Api174Response;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain.HeadReq;
import com.df.sic.task.third.ccrm.service.pushwebservice.H1000174.domain.HeadResponse;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/push/h174")
public class H1000174PushWebServiceImpl extends SpringBootBeanAutowiringSupport {

    private static final Logger log = LoggerFactory.getLogger(H1000174PushWebServiceImpl.class);

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    /**
     * Hospital code from the hospital.code property, stamped on every stored row.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * Sends the queue message that follows each stored row.
     */
    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;


    @PostMapping("/data")
    public Api174Response pushData(@RequestBody Api174Req req) {
        log.debug("接收到推送数据^data:{}", req);
        Api174Response api173Response = new Api174Response();
        Api174Response.Response response;
        response = new Api174Response.Response();
        api173Response.setResponse(response);
        HeadReq head = req.getRequest().getHead();
        // A null head or a blank transaction code skips all routing and gets the 400 "不需要处理"
        // reply.
        if (head != null && StringUtils.isNotBlank(head.getTranCode())) {
            if ("PID0101".equals(head.getTranCode())) {
                // 基线信息
                DataReceive dataReceive = initDataReceive("HIS_BASE", JSON.toJSONString(req.getRequest().getBody()));
                // The insert runs before the queue send so the message's dbId names a row that is
                // already written; if the insert throws, no message goes out.
                saveDataReceiveMapper.insertData(dataReceive);
                //写入mq
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(dataReceive.getType());
                // Every message from this endpoint is tagged with the CCRM system code, whichever
                // branch built it.
                dto.setSystemName(DFSystemEnum.CCRM.getCode());
                webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
            } else if ("LAB0103".equals(head.getTranCode())
                    || "MIC0201".equals(head.getTranCode())) {
                // 检验结果申请单  检验结果报告
                DataReceive dataReceive = initDataReceive("LIS", JSON.toJSONString(req.getRequest().getBody()));
                saveDataReceiveMapper.insertData(dataReceive);
                //写入mq
                DataQueueMessageDTO dto = new DataQueueMessageDTO();
                dto.setDbId(dataReceive.getId());
                dto.setType(dataReceive.getType());
                dto.setSystemName(DFSystemEnum.CCRM.getCode());
                webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
            } else if ("MIC0202".equals(head.getTranCode()) || "LAB0104".equals(head.getTranCode()) || "PID0102".equals(head.getTranCode())) {
                //检验检查申请单  检验检查申请单撤销
                return builderResponse(req, "100", "成功");
            } else {
                return builderResponse(req, "400", "不需要处理");
            }
            // Only the two storing branches reach this line, so a 100 here means the row was
            // inserted and the queue send call returned.
            return builderResponse(req, "100", "成功");
        } else {
            return builderResponse(req, "400", "不需要处理");
        }
    }

    /**
     * Builds the reply. Properties with matching names are copied from the request head, then the
     * ack code, ack message and a current timestamp are set on top.
     */
    private Api174Response builderResponse(Api174Req req, String ackCode, String ackMessage) {
        HeadReq head = req.getRequest().getHead();
        HeadResponse headResponse = new HeadResponse();
        // The copy runs first so that the explicit ack and timestamp values set after it are the
        // ones returned.
        BeanUtils.copyProperties(head, headResponse);
        headResponse.setAckCode(ackCode);
        headResponse.setAckMessage(ackMessage);
        headResponse.setTimestamp(DateUtils.formatDateTime(new Date()));

        Api174Response api173Response = new Api174Response();
        api173Response.setResponse(new Api174Response.Response());
        api173Response.getResponse().setHead(headResponse);
        return api173Response;
    }

    /**
     * Fills a new row with a random hyphenated UUID as id, the configured hospital code, the body
     * JSON as response content and the given type. Create and update times are both set to now.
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


}
