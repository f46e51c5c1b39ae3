// Stand-in for the SMS gateway client io.github.silencelwy.smsapi (not served by Maven Central): only the members the service calls.
package io.github.silencelwy.smsapi.vo;

import lombok.Data;

/**
 * 发送结果: 消息id、说明、发送失败的号码(逗号分隔)
 */
@Data
public class MessageSendResVo {
    private String msgId;
    private String desc;
    private String failPhones;
}
