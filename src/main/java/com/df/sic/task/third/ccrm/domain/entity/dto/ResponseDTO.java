/*
 * Holds a message ID, source system, result code and result content, and renders them with tabs
 * and newlines as a Response XML text.
 */
package com.df.sic.task.third.ccrm.domain.entity.dto;

public class ResponseDTO {
    private String messageId;
    private String sourceSystem;
    private String resultCode;
    private String resultContent;

    public ResponseDTO() {}

    /**
     * The argument order puts sourceSystem before messageId, which differs from the field order,
     * so callers must pass them in this order.
     */
    public ResponseDTO(String sourceSystem,String messageId, String resultCode, String resultContent) {
        this.messageId = messageId;
        this.sourceSystem = sourceSystem;
        this.resultCode = resultCode;
        this.resultContent = resultContent;
    }

    @Override
    public String toString() {
        // Field values are concatenated as they are, so a null field prints as the text null
        // inside its element.
        return "<Response>\n\t" +
                "<Header>\n\t\t" +
                "<SourceSystem>" + sourceSystem + "</SourceSystem>\n\t\t" +
                "<MessageID>" + messageId + "</MessageID>\n\t" +
                "</Header>\n\t" +
                "<Body>\n\t\t" +
                "<ResultCode>" + resultCode + "</ResultCode>\n\t\t"+
                "<ResultContent>" + resultContent + "</ResultContent>\n\t" +
                "</Body>\n" +
                "</Response>\n";
    }
}
