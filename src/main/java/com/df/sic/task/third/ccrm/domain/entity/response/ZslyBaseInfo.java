/*
 * Reply to a medical-record lookup. code is a boxed Integer, so a reply without it leaves null
 * rather than 0.
 */
package com.df.sic.task.third.ccrm.domain.entity.response;

import lombok.Data;

/**
 * 根据病历号返回的夫妻姓名(液氮罐系统)
 */
@Data
public class ZslyBaseInfo {
    /**
     * 200 成功, 204 姓名为空, 500 密钥错误
     */
    private Integer code;

    private String message;

    /**
     * 病历号
     */
    private String medicalrecord;

    /**
     * 女方姓名
     */
    private String womnam;

    /**
     * 男方姓名
     */
    private String manname;
}
