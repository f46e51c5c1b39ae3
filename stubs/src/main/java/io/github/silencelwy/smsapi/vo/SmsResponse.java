// Stand-in for the SMS gateway client io.github.silencelwy.smsapi (not served by Maven Central): only the members the service calls.
package io.github.silencelwy.smsapi.vo;

import lombok.Data;

/**
 * 网关应答: code 为 200 表示受理
 */
@Data
public class SmsResponse<T> {
    private int code;
    private String msg;
    private String requestId;
    private T data;
}
