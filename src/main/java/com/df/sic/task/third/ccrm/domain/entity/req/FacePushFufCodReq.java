/*
 * Request body holding two identity card numbers, woman's and man's, as strings.
 */
package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

@Data
public class FacePushFufCodReq {
    /** 女方身份证号码 */
    private String womCre;
    /** 男方身份证号码 */
    private String manCre;

}
