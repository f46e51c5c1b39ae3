package com.df.sic.task.third.ccrm.domain.entity.dto;

import lombok.Data;

/**
 * 已冻结的胚胎总量和到期日期
 */
@Data
public class EmbInfoDTO {
    /**
     * 已冻结的胚胎总量
     */
    private Integer remainFrozenEmbNum;

    /**
     * 所有冻结胚胎按到期日期最短的日期
     */
    private String dueDat;
}
