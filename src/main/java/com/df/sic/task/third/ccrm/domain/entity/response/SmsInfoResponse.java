/*
 * SMS gateway reply, with a shared SUCCESS instance prebuilt in a static block from the success
 * values of both enums.
 */
package com.df.sic.task.third.ccrm.domain.entity.response;

import com.df.sic.task.third.ccrm.enums.SmsInfoResponseResult;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;

import java.util.Collections;
import java.util.List;

import lombok.Data;

/**
 * 短信网关返回: 状态 + 各号码的发送结果
 */
@Data
public class SmsInfoResponse {

    /** 发送成功: 状态成功且结果成功 */
    public static final SmsInfoResponse SUCCESS = new SmsInfoResponse();

    static {
        // The prebuilt entry holds only a success result and no mobile; SUCCESS keeps its Lombok
        // setters, so any change to it is seen by every reader.
        SmsInfoListResponse result = new SmsInfoListResponse();
        result.setResult(SmsInfoResponseResult.SUCCESS.getValue());
        SUCCESS.setStatus(SmsInfoResponseStatus.SUCCESS.getValue());
        SUCCESS.setList(Collections.singletonList(result));
    }

    /** 状态, 见 SmsInfoResponseStatus */
    private String status;

    private List<SmsInfoListResponse> list;
}
