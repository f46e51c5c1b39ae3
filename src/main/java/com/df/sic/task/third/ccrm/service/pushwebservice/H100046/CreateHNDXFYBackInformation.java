/*
 * Builds an HL7 V3 MCCI_IN000002UV01 acknowledgement as an XML string. It fills a fixed template
 * with a fresh UUID, the current time, the caller's interaction id, an accept or error code, the
 * id of the message being acknowledged and a description. The class keeps no state apart from
 * immutable constants, so the one static method can be called from any thread.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100046;

import cn.hutool.core.util.IdUtil;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

/**
 * 生成HL7 V3格式回执消息
 *
 */
public class CreateHNDXFYBackInformation {

    /**
     * Gives a 14-digit local timestamp to the second, with no separators or zone; the formatter is
     * immutable, so sharing one static instance is thread-safe.
     */
    private static final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /**
     * HL7 acknowledgement codes: AA means accepted and AE means application error.
     */
    private static final String TYPECODE_SUCCESS = "AA";
    private static final String TYPECODE_FAIL = "AE";

    /**
     * Used only when the caller passes a null description.
     */
    private static final String TEXT_SUCCESS = "Dealing with succeeded";
    private static final String TEXT_FAIL = "Dealing with failures";


    /**
     * 生成医院要求的返回格式
     *
     * @param flg       /成功失败/
     * @param typeId    /交互类型ID/
     * @param messageId /目标消息ID/
     * @param respText  /描述/
     * @return /返回类字符串/
     */
    public static String setResponseMessage(boolean flg, String typeId, String messageId, String respText) {
        // The six %s placeholders are filled in order: message id, creation time, interaction id,
        // acknowledgement code, target message id and text. Any literal percent sign added to this
        // template must be written as %%.
        String resp = "<MCCI_IN000002UV01 xmlns=\"urn:hl7-org:v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ITSVersion=\"XML_1.0\" xsi:schemaLocation=\"urn:hl7-org:v3 ../multicacheschemas/MCCI_IN000002UV01.xsd\">\n" +
                "\t<id root=\"2.16.156.10011.0\" extension=\"%s\"/>\n" +
                "\t<creationTime value=\"%s\"/>\n" +
                "\t<interactionId root=\"2.16.840.1.113883.1.6\" extension=\"%s\"/>\n" +
                "\t<processingCode code=\"P\"/>\n" +
                "\t<processingModeCode code=\"R\"/>\n" +
                "\t<acceptAckCode code=\"AL\"/>\n" +
                "\t<receiver typeCode=\"RCV\">\n" +
                "\t\t<device classCode=\"DEV\" determinerCode=\"INSTANCE\">\n" +
                "\t\t\t<id root=\"2.16.156.10011.0.1.1\" extension=\"\"/>\n" +
                "\t\t</device>\n" +
                "\t</receiver>\n" +
                "\t<sender typeCode=\"SND\">\n" +
                "\t\t<device classCode=\"DEV\" determinerCode=\"INSTANCE\">\n" +
                "\t\t\t<id root=\"2.16.156.10011.0.1.2\" extension=\"\"/>\n" +
                "\t\t</device>\n" +
                "\t</sender>\n" +
                "\t<acknowledgement typeCode=\"%s\">\n" +
                "\t\t<targetMessage>\n" +
                "\t\t\t<id extension=\"%s\"/>\n" +
                "\t\t</targetMessage>\n" +
                "\t\t<acknowledgementDetail>\n" +
                "\t\t\t<text>%s</text>\n" +
                "\t\t</acknowledgementDetail>\n" +
                "\t</acknowledgement>\n" +
                "</MCCI_IN000002UV01>";

        // Only null is replaced and an empty string is kept, so "" gives an empty text element.
        // With flg false and respText null, the text becomes "Dealing with failures".
        respText = Optional.ofNullable(respText).orElse(flg ? TEXT_SUCCESS : TEXT_FAIL);
        // fastUUID gives the hyphenated form, so each reply gets a new message id.
        return String.format(resp,
                IdUtil.fastUUID(),
                DF.format(LocalDateTime.now()),
                typeId,
                flg ? TYPECODE_SUCCESS : TYPECODE_FAIL,
                messageId,
                respText);
    }
}
