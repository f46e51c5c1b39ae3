/*
 * Builds XML reply strings: one overload wraps a result code in a RESPONSE document, and the other
 * wraps a boolean and a message in a res element.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100055;

public class CreateSDFYBackInformation {
    public static String setResponseMessage(String code, String message) {
        String returnMsg = "";
        // The passed message is replaced: a code of exactly "true" gives "成功", any other code
        // gives "insert error", and a null code throws.
        message = code.equals("true") ? "成功" : "insert error";

        returnMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<RESPONSE>\n" +
                " <RESULT_CODE>%s</RESULT_CODE>\n" +
                " <RESULT_CONTENT>%s</RESULT_CONTENT>\n" +
                "</RESPONSE>";
        returnMsg = String.format(returnMsg, code, message);

        return returnMsg;
    }

    /**
     * 数据同步反馈
     */
    public static String setResponseMessage(boolean flg, String message) {
        // For example, false yields <result>false</result>, with the caller's message kept as
        // given.
        String flgStr = flg ? "true" : "false";
        String returnMsg = "<res>\n" +
                "\t<result>%s</result>\n" +
                "\t<message>%s</message>\n" +
                "</res>";
        returnMsg = String.format(returnMsg, flgStr, message);

        return returnMsg;

    }
}
