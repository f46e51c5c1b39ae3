/*
 * MyBatis mapper for embryo payment records: insert one, list them between start and end time
 * strings, and stamp an update time on one by id.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.dto.EmbPaymentRecordDTO;
import com.df.sic.task.third.ccrm.domain.entity.freezing.EmbPaymentRecord;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface EmbPaymentRecordMapper {

    /**
     * 新增胚胎缴费信息记录
     * @param embPaymentRecord 胚胎缴费记录信息
     * @return 成功条数
     */
    int inserEmbPaymentRecord(EmbPaymentRecord embPaymentRecord);


    /**
     * The startTime argument is bound under the name starTime, so the statement must use that
     * spelling.
     */
    List<EmbPaymentRecordDTO> selectEmbPaymentRecordList(@Param("starTime") String startTime,
                                                         @Param("endTime") String endTime);

    int updateEmbPaymentRecordById(@Param("id") String id, @Param("update") Date updateTime);
}
