/*
 * Declares SMS record handling. Saving a DTO returns a String, tryProcess takes a record by Long
 * id, updateResult stores a send response with an id map, and error records can be listed.
 * Messages are sent to a queue through two sendToMq overloads. The interface also offers an update
 * and a delete by String id that return ApiResponse, a query by request, and an int-returning
 * lookup by send code.
 */
package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.SmsInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsinfoResp;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsExtInfo;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * 服务类
 */
public interface SmsInfoService {

    String save(SmsInfoDTO smsInfoDTO);

    boolean tryProcess(Long id);

    /**
     * The idMap maps String keys to Long ids.
     */
    void updateResult(Long id, SmsInfoResponse response, HashMap<String, Long> idMap);

    List<SmsInfo> selectErrorSmsList();

    void sendToMq(SmsInfo smsInfo, SmsExtInfo smsExtInfo);


    void sendToMq(SmsQueueMessageDTO item);

    /**
     * Unlike tryProcess and updateResult, update and delete take the id as a String rather than a
     * Long.
     */
    ApiResponse update(String id, SmsInfoDTO item);

    ApiResponse delete(String id);

    List<SmsinfoResp> query(SmsInfoReq smsInfoExt);

    int selectBySendCode(SmsInfoDTO smsInfoDTO);
}
