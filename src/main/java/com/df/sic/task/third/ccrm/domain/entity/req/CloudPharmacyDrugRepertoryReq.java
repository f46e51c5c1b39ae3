package com.df.sic.task.third.ccrm.domain.entity.req;

import lombok.Data;

import java.util.List;

/**
 *@description 根据药品本地代码集合，获取药品库存信息
 **/
@Data
public class CloudPharmacyDrugRepertoryReq {

    /** 药品本地代码集合 */
    private List<String> drugLocalCodes;
    /** 是否获取所有库存信息 */
    private Boolean isGetAll;
}
