package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

/**
 *@description 顾客胚胎寄存即将到期通知
 **/
@Data
public class EmbryoRenewalPushMessageReq {

    /** 消息类型 */
    private Integer msgType;
    /** 寄存人档案号 */
    private String patId;
    /** 寄存详情*/
    private MsgJson msgJson;
    /** 备注信息 */
    private String remark;

    /** 消息内容 */
    @Data
    public static class MsgJson {

        /** 寄存单号 */
        private String id;
        /** 寄存人档案号 */
        private String womanPatId;
        /** 寄存人姓名 */
        private String womanName;
        /** 寄存人身份证 */
        private String womanCertId;
        /** 配偶姓名 */
        private String manName;
        /** 配偶身份证 */
        private String manCertId;
        /** 到期日期 */
        private String expirationDate;
        /** 胚胎类型 */
        private String embryoType;
        /** 管数 */
        private Integer tubeNum;
        /** 枚数 */
        private Integer piecesNum;
        /** 续费金额 */
        private Integer payNum;

    }

}
