/*
 * Sends an SMS through an HTTP endpoint. It fills an inner receiver-and-content JSON template,
 * Base64-encodes it, and embeds the result in an outer envelope template before posting.
 * excuteSendSms drives the flow: send builds and posts the request, then getResponse maps the raw
 * reply to a SmsInfoResponse. The url, template and base64Template fields come from configuration
 * with inline defaults and are only read, so the component keeps no per-call state.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000123;

import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.utils.Base64Util;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.util.Base64;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 短信消息发送处理器
 */
@Component
@Data
public class H1000123SmsMsgProcesser extends AbstractSmsMsgProcesser{

    private static final Logger log = LoggerFactory.getLogger(H1000123SmsMsgProcesser.class);

    /**
     * Target of the POST in send; can be overridden through the dfinfo.sms.url property.
     */
    @Value("${dfinfo.sms.url:http://172.16.24.111:30300/API_ESB_Service/Run}")
    private String url;

    /**
     * Outer envelope posted as the request body. send replaces its {base64} placeholder with the
     * encoded inner message, so any override must keep that token.
     */
    @Value("${dfinfo.sms.template:{\n" +
            "    \"MessageVersion\": \"NonHL7Json\",\n" +
            "    \"MessageType\": \"UMC^001\",\n" +
            "    \"Message\": \"{\\\"MessageAuth\\\": {\\\"Token\\\": \\\"YOUR_TOKEN\\\"}, \\\"MessageHeader\\\": {\\\"SendingAppFacility\\\":\\\"XH\\\",  \\\"MessageVersion\\\":\\\"NonHL7\\\",\\\"MessageControlID\\\": \\\"bA9B2A99-18D2-5D7D-AC2C-CCBFA9D1B222\\\", \\\"EncodeType\\\":\\\"1\\\",\\\"MessageStructure\\\":\\\"QBP^QZ013\\\",  \\\"ReceivingID\\\":\\\"SMS\\\", \\\"MessageEvent\\\":\\\"QZ013\\\",\\\"SendingAppID\\\":\\\"YOUR_APP_ID\\\",\\\"ReceivingFacility\\\":\\\"YOUR_APP_ID\\\", \\\"SendingAppFacility\\\":\\\"ExampleVendor\\\",\\\"MessageType\\\": \\\"UMC^001\\\", \\\"SendingTime\\\": \\\"\\\"}, \\\"MessageBody\\\": {\\\"Base64Message\\\": \\\"{base64}\\\"}}\"\n" +
            "}}")
    private String template;

    /**
     * Inner message with the {mobile} and {content} placeholders; the filled text is what gets
     * Base64-encoded and placed into the envelope.
     */
    @Value("${dfinfo.sms.base64Template:{\"jieShouRList\":[{\"jieShouRXM\":\"HIS\",\"shouJiHM\":\"{mobile}\"}],\"neiRong\":\"{content}\",\"xiaoXiBM\":\"ESBMonitor\",\"xiaoXiMC\":\"生殖中心通知\"}}")
    private String base64Template;

    /**
     * Standalone Base64 round-trip check that the send path never calls. It decodes a hardcoded
     * sample and prints it, then encodes a sample message shaped like base64Template and prints
     * that.
     */
    public static void main(String[] args) {
        String s = "eyJqaWVTaG91Ukxpc3QiOlt7ImppZVNob3VSWE0iOiJISVMiLCJzaG91SmlITSI6IjE1MjEzODgwNDQ4In1dLCJuZWlSb25nIjoi5oKo55qE5bCx6K+K5Lq657uR5a6a6aqM6K+B56CB5Li677yaOTgwMzM577yM5pyJ5pWI5pe26Ze0MzDliIbpkp/vvIzor7fli7/lkJHku7vkvZXkurrmj5DkvpvmgqjmlLbliLDnmoTnn63kv6Hpqozor4HnoIEiLCJ4aWFvWGlCTSI6IkVTQk1vbml0b3IiLCJ4aWFvWGlNQyI6IkVTQuebkeaOp+mihOitpiJ9";
        byte[] decode = Base64.getDecoder().decode(s.getBytes());
        System.out.println(new String(decode));

        String msg = "{\"jieShouRList\":[{\"jieShouRXM\":\"HIS\",\"shouJiHM\":\"13000000000\"}],\"neiRong\":\"您的就诊人绑定验证码为：980339，有效时间30分钟，请勿向任何人提供您收到的短信验证码\",\"xiaoXiBM\":\"ESBMonitor\",\"xiaoXiMC\":\"ESB监控预警\"}";
        System.out.println(Base64.getEncoder().encodeToString(msg.getBytes()));
    }



    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        log.info("执行发送短信^msg:{}", msg);
        String responseStr = send(msg);
        log.info("发送短信后返回消息:^response:{}", responseStr);
        SmsInfoResponse response = getResponse(responseStr);
        return response;
    }


    /**
     * 发送消息
     *
     * @param msg 消息
     * @return 响应结果字符串
     */
    public String send(SmsQueueMessageDTO msg) {
        // Placeholders are replaced as plain text; a null mobile or content makes String.replace
        // throw a NullPointerException before any request is sent.
        String base64 = base64Template.replace("{mobile}", msg.getMobile());
        base64 = base64.replace("{content}", msg.getContent());
        // Any CR or LF in the encoded text is removed so the value stays on one line inside the
        // envelope's quoted Message string.
        String encode = Base64Util.encode(base64).replace("\r", "").replace("\n", "");

        String param = template.replace("{base64}", encode);
        // Returns the raw HTTP body, which getResponse treats as a failed send when it is null.
        return HttpUtils.doPost(url, param);
    }

    /**
     * 将http响应内容转换为SmsInfoResponse对象
     *
     * @param responseStr http响应内容
     * @return SmsInfoResponse
     */
    public SmsInfoResponse getResponse(String responseStr) {
        SmsInfoResponse response;

        if(responseStr!=null){
            // Success is a plain substring match on the escaped form \"AckCode\":\"1\", so the
            // flag must appear inside a JSON string nested in the reply. Different spacing or an
            // unescaped AckCode counts as failure.
            try {

                // AckCode为1表示发送成功
                if (responseStr.contains("\\\"AckCode\\\":\\\"1\\\"")) {
                    // Returns the shared SmsInfoResponse.SUCCESS constant; each failure branch
                    // instead builds a fresh object with only its status set to OTHER_ERROR.
                    response = SmsInfoResponse.SUCCESS;
                } else {
                    response = new SmsInfoResponse();
                    response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());

                }
            }catch (Exception e){
                log.error("格式化短信返回内容失败^msg:{},err:{}, res:{}", e.getMessage(), e.getStackTrace(), responseStr);
                response = new SmsInfoResponse();
                response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());

            }
        }else{
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{}", responseStr);
        }

        return response;

    }
}
