/*
 * Provides MyBatis-Plus generic CRUD on PatientsBasicInfo through BaseMapper, with no statements
 * of its own.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.PatientsBasicInfo;

public interface PatientInfoMapper extends BaseMapper<PatientsBasicInfo> {
}
