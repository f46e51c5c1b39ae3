/*
 * Request body holding three optional date strings with a yyyy-MM-dd JSON format; the controller
 * needs at least one to be non-null.
 */
package com.df.sic.task.third.ccrm.controller.third.req;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

@Data
public class MatchSyncReq {
    /** 人工授精日期 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private String iuiDateTime;
    /** 取卵日期 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private String eggCollectionDateTime;
    /** 移植日期 */
    @JsonFormat(pattern = "yyyy-MM-dd")
    private String embryoTransferDateTime;
}
