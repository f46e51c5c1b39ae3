/*
 * Builds the XML receipt string sent back to the caller. setResponseMessage picks a success or
 * failure template by id, then fills in the XML-escaped transaction number and the id as the
 * return code.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100022;

/**
 * 此类用于生成回执报文
 **/
public class CreateSZBackInformation {

    /**
     * 返回消息
     * @param id      "1" 为成功回执，否则为失败回执
     * @param transNo 交易流水号
     */
    public static String setResponseMessage(String id,String type,String transNo) {
        String returnMsg = "";
        // Only the exact string "1" selects the success template. A null id, or any other value
        // such as "0", falls through to the failure template, whose RetCont carries an error text.
        if("1".equals(id)){
            returnMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Response>\n" +
            "    <Head>\n" +
            "        <Return>\n" +
            "            <Source>SZZX</Source>\n" +
            "            <RecordFlow></RecordFlow>\n" +
            "            <TransNo>%s</TransNo>\n" +
            "            <RetCode>%s</RetCode>\n" +
                "            <RetType>1</RetType>\n" +
            "            <RetCont></RetCont>\n" +
            "        </Return>\n" +
            "    </Head>\n" +
            "    <Body/>\n" +
            "</Response>";
        }else{
           returnMsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<Response>\n" +
                "    <Head>\n" +
                "        <Return>\n" +
                "            <Source>SZZX</Source>\n" +
                "            <RecordFlow></RecordFlow>\n" +
                "            <TransNo>%s</TransNo>\n" +
                "            <RetCode>%s</RetCode>\n" +
                "            <RetType>1</RetType>\n" +
                "            <RetCont>database insert err</RetCont>\n" +
                "        </Return>\n" +
                "    </Head>\n" +
                "    <Body/>\n" +
                "</Response>";
        }
        // The placeholders are filled in order: the first %s (TransNo) takes the escaped transNo
        // and the second %s (RetCode) takes id. For example, id "1" and transNo "A&B" yield
        // <TransNo>A&amp;B</TransNo> and <RetCode>1</RetCode>; a null transNo is formatted as
        // "null".
        returnMsg = String.format(returnMsg, escapeXml(transNo), id, type);
        return returnMsg;
    }

    /**
     * Replaces the five XML special characters with entity references so the value cannot break
     * the surrounding markup; null is returned unchanged.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // The initial capacity matches the input length; the builder grows when a character
        // expands into an entity.
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
