/*
 * A single MyBatis batch write for drug repertory entries. The list is bound under the name list,
 * and the int returned is the affected-row count reported by the driver.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrugRepertory;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 药品表 dao层
 */
@Mapper
public interface CloudPharmacyDrugRepertoryMapper {


    int saveOrUpdateBatch(@Param("list") List<CloudPharmacyDrugRepertory> drugRepertories);
}
