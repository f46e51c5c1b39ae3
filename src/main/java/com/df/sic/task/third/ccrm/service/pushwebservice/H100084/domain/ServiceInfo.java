/*
 * Lombok data class that Jackson maps to a JSON object whose "ItemInfo" key holds the item
 * information group.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100084.domain;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class ServiceInfo {
    /**
     * 项目信息组
     */
    @JsonProperty("ItemInfo")
    private ItemInfo itemInfo;
}
