/*
 * MyBatis mapper for the cloud pharmacy drug table: delete its rows, insert a batch, and list drug
 * codes.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.spi.hospital.api.impl.H100055.domain.CloudPharmacyDrug;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface CloudPharmacyDrugMapper {


    void deleteAll();

    int batchInsert( List<CloudPharmacyDrug> cloudPharmacyDrugs);

    List<String> getAllDrugCode();
}
