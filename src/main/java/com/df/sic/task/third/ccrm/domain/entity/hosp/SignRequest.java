/*
 * Holds the request for a third-party signing call: the account, the files by UUID, a callback
 * address, a scene and the sign fields. Each sign area pairs one signer with per-file fields. Each
 * file field lists signature locations and remark locations, and each remark holds its own area
 * positions. Lombok builds the accessors, and bean-validation annotations mark the required
 * values.
 */
package com.df.sic.task.third.ccrm.domain.entity.hosp;

import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SignRequest {

    /**
     * 三方签署账号id
     */
    private String accountId;
    /**
     * A validator rejects this field when it is null or an empty list and reports the message
     * given.
     */
    @NotEmpty(message = "文件UUID列表不能为空")
    private List<String> fileUuids;
    /**
     * 签署状态回调通知地址
     */
    private String notifyUrl;
    /**
     * 签署场景
     */
    private String scenesType;
    /**
     * 签署域列表
     */
    private List<SignFlowSignAreaDTO> signFields;

    @Data
    public static class SignFlowUserDTO {
        /**
         * 第三方身份标识
         */
        private String definedUser;
        /**
         * 证件号码
         */
        private String licenseNumber;
        /**
         * 手机号
         */
        private String mobile;
        /**
         * 姓名
         */
        private String name;
    }

    /**
     * Links one signer to the files that signer signs, so a request with several signers carries
     * one entry each.
     */
    @Data
    public static class SignFlowSignAreaDTO {
        /**
         * 文件列表
         */
        private List<SignFlowSignAreaFileDTO> fileFields;
        /**
         * 签署人信息
         */
        private SignFlowUserDTO user;
    }

    @Data
    public static class SignFlowSignAreaFileDTO {
        /**
         * 文件唯一标识
         */
        private String fileUuid;
        /**
         * 签署区域列表
         */
        private List<SignFlowSignAreaLocationDTO> locations;
        /**
         * 备注域列表
         */
        private List<RemarkLocationDTO> remarkLocations;
    }

    /**
     * These integer codes are passed through as they are, and the class itself constrains none of
     * them.
     */
    @Data
    public static class RemarkLocationDTO {
        private Integer remarkType;
        private Integer checkType;
        private Integer inputType;
        private Integer required;
        private List<AreaTypeLocationDTO> areaTypeLocations;
    }

    /**
     * Shares the position fields of the signature location and adds inputContent, but it declares
     * no validation constraints.
     */
    @Data
    public static class AreaTypeLocationDTO {
        private String posPage;
        private Integer posX;
        private Integer posY;
        private Integer signType;
        private Integer width;
        private Integer height;
        private String keyword;
        private Integer keywordLocation;
        private String inputContent;
    }

    /**
     * Page, coordinates and keyword all describe one signature box. Only type, width and keyword
     * location are marked not-null.
     */
    @Data
    public static class SignFlowSignAreaLocationDTO {
        /**
         * 签署区域关键字
         */
        private String keyword;
        /**
         * 签署位置所在页
         */
        private String posPage;
        /**
         * 签名域横坐标
         */
        private Integer posX;
        /**
         * 签名域纵坐标
         */
        private Integer posY;
        /**
         * 签名域类型
         */
        @NotNull(message = "签署类型不能为空")
        private Integer signType;
        /**
         * 签名域宽度
         */
        @NotNull(message = "签名域宽度不能为空")
        private Integer width;
        /**
         * 关键字位置
         */
        @NotNull(message = "关键字位置不能为空")
        private Integer keywordLocation;
    }
}
