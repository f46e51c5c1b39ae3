/*
 * Adds to MyBatis-Plus generic CRUD on SmsExtInfo a lookup returning SmsExtInfoDTO rows for a list
 * of info ids.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsExtInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsExtInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SmsExtInfoMapper extends BaseMapper<SmsExtInfo> {

    /**
     * The Long ids are bound as infoIds, and results map to DTOs rather than to the entity that
     * BaseMapper handles.
     */
    List<SmsExtInfoDTO> selectBySmsInfoIds(@Param("infoIds") List<Long> infoIds);

}
