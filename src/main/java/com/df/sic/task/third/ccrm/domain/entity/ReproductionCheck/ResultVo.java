/*
 * Single-field result holder with no-argument and all-argument constructors, so new ResultVo("0")
 * builds a success result.
 */
package com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 生殖核验处理结果, status 为 "0" 表示成功
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultVo {
    private String status;
}
