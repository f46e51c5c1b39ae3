package com.df.sic.task.third.ccrm.domain.entity.pgt;

import lombok.Data;

/**
 * PGT 报告解析结果
 */
@Data
public class PGTDTO {

    /** 报告类型: PGT-A, PGT-SR, PGT-SRCHROMOSOMAL, PGT-M */
    private String pgtType;

    private PGTEntity pgtInfo;
}
