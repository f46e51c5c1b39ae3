/*
 * Builds an XML response string whose result code and Chinese text are both chosen by the given
 * code.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100047;

public class CreateNYRMBackInformation {

    /**
     * 接口返回报文，返回内容由code决定
     */
    public static String setResponseMessage(String code,String message){
        String returnMsg = "";
        // The incoming message is overwritten: only code "1" yields 成功, and any other code yields
        // 保存失败.
        message = code.equals("1") ? "成功" : "保存失败";
        returnMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<RESPONSE>\n" +
                " <RESULT_CODE>%s</RESULT_CODE>\n" +
                " <RESULT_CONTENT>%s</RESULT_CONTENT>\n" +
                "</RESPONSE>";
        returnMsg = String.format(returnMsg,code,message);
        return returnMsg;
    }
}
