/*
 * Declares service operations over HaiNanDTO and HaiNanCoupleVo: two list queries, one returning
 * couple records and one returning check records, plus an update of check results and an update of
 * doctor info.
 */
package com.df.sic.task.third.ccrm.service.reproductionCheck;

import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanCoupleVo;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.HaiNanDTO;
import com.df.sic.task.third.ccrm.domain.entity.ReproductionCheck.ResultVo;

import java.util.List;

public interface ReproductionCheckService {

    /**
     * 查询海南新数据的医生信息
     */
    List<HaiNanCoupleVo> getDocInfoList(HaiNanDTO vo);

    /**
     * 更新近亲检查状态
     */
    ResultVo updateCheckResult(HaiNanDTO vo);

    /**
     * 更新医生信息表数据
     */
    String  updateDocInfo(HaiNanCoupleVo vo);

    /**
     * 获取近亲查检必要信息
     */
    List<HaiNanDTO> getCheckList(HaiNanCoupleVo vo);
}
