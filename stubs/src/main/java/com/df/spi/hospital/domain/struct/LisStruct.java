// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.struct;

import cn.hutool.core.bean.BeanUtil;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;
import com.df.spi.hospital.domain.struct.entity.LisOrPacsEntity;

/**
 * 检验/检查单行 -> 报告头 / 结果项 的映射
 */
public class LisStruct {

    public static final LisStruct INSTINCT = new LisStruct();

    public CommonLisReportVO mapToLisVO(LisOrPacsEntity entity) {
        return entity == null ? null : BeanUtil.copyProperties(entity, CommonLisReportVO.class);
    }

    public CommonLisReportVO.LisReportResultVO mapToLisReportVO(LisOrPacsEntity entity) {
        return entity == null ? null : BeanUtil.copyProperties(entity, CommonLisReportVO.LisReportResultVO.class);
    }
}
