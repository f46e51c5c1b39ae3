/*
 * Accepts pushed web-service calls made of an action code and a message, and answers each with a
 * status string built by CreateInformation, where "1" marks a rejected call and "0" success. A
 * blank action and any action other than the register-patient code are refused. For the
 * register-patient code, handleMessage saves the raw message as a DataReceive row tagged with the
 * HIS register type and the configured hospital code. Once the row is stored, handleMessage
 * publishes a queue message that carries only that row's id, the type and the CCRM system code.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100040;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.task.third.ccrm.config.SpringBootBeanAutowiringSupport;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.DataQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.enums.DFSystemEnum;
import com.df.sic.task.third.ccrm.service.impl.WebServiceWithMQServiceImpl;
import com.df.sic.task.third.ccrm.utils.CreateInformation;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.util.Date;

import javax.jws.WebService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

/**
 * @Description CCRM 人员WebService具体实现类
 */

@WebService
public class H100040PushWebServiceImpl extends SpringBootBeanAutowiringSupport implements H100040PushWebService {

    private final static Logger logger = LoggerFactory.getLogger(H100040PushWebServiceImpl.class);

    //注册病人
    private final static String REGISTER_ACTION = "T0015";

    /**
     * Injected from the hospital.code property and stamped on every row this service saves.
     */
    @Value("${hospital.code}")
    private String hospitalCode;//HosCode

    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private WebServiceWithMQServiceImpl webServiceWithMQService;

    @Override
    public String messageReceive(String action, String message) {
        // isBlank treats null, empty and whitespace-only actions alike, so all of them are refused
        // before any code is matched.
        if (StringUtils.isBlank(action)) {
            String resultContent = "请提供服务编码!";
            String response = CreateInformation.setResponseMessage("1", resultContent);
            return response;
        }
        // The match is exact and case-sensitive, so a lowercase variant of the code falls through
        // to the unsupported reply.
        if (REGISTER_ACTION.equals(action)) {//处理注册病人
            handleMessage(DataTypeEnum.HIS_REGISTER.getCode(), message);
            String response = CreateInformation.setResponseMessage("0", "成功");
            return response;
        }

        String resultContent = "不支持服务编码!";
        String response = CreateInformation.setResponseMessage("1", resultContent);
        return response;
    }

    private void handleMessage(String type, String message) {
        DataReceive dataReceive = new DataReceive();
        // The id is made here so one value serves as both the row's key and the queue message's
        // dbId, which lets a consumer load the stored payload by that id.
        String id = IdUtil.fastSimpleUUID();
        dataReceive.setId(id);
        dataReceive.setCreateTime(new Date());
        dataReceive.setUpdateTime(new Date());
        dataReceive.setType(type);
        dataReceive.setResponseContent(message);
        dataReceive.setHospitalCode(hospitalCode);
        // A count above zero means the row was written; otherwise nothing is queued and the
        // payload only goes to the error log.
        int insertResult = saveDataReceiveMapper.insertData(dataReceive);
        if (insertResult > 0) {
            DataQueueMessageDTO dto = new DataQueueMessageDTO();
            dto.setDbId(id);
            dto.setType(type);
            dto.setSystemName(DFSystemEnum.CCRM.getCode());
            // Converting the single DTO gives a JSON object, which is sent as its string form.
            webServiceWithMQService.webServiceSendMqMessage(JSONArray.toJSON(dto).toString());
        } else {
            logger.error("收到示例医院推送的{}数据,保存至data_receive失败,推送数据:{}", type, message);
        }
    }

}
