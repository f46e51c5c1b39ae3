/*
 * MyBatis-Plus mapper for SysLogEntity rows. Beyond the inherited CRUD, it declares a bulk delete
 * of every log older than a cutoff time and returns how many rows were removed.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.common.web.domain.entity.SysLogEntity;

import java.time.LocalDateTime;

import org.apache.ibatis.annotations.Param;

public interface SysLogMapper extends BaseMapper<SysLogEntity> {

    /**
     * 删除时间小于表传递的时间的日志
     *
     * @param operateTime 时间
     *
     * @return 删除数量
     */
    int deleteByLessThanOperateTime(@Param("operateTime") LocalDateTime operateTime);
}
