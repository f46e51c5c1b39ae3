/*
 * Declares the lookup of PGT report data by a single code.
 */
package com.df.sic.task.third.ccrm.service.pgt;

import com.df.sic.task.third.ccrm.domain.entity.pgt.PGTDTO;

import java.util.List;

/**
 * PGT服务接口
 */
public interface PgtService {

    List<PGTDTO> getPgtInfo(String code);
}
