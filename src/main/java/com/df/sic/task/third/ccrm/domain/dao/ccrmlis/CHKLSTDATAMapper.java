package com.df.sic.task.third.ccrm.domain.dao.ccrmlis;

import com.df.sic.task.third.ccrm.domain.entity.CHKLSTDATA;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 检验报告明细，数据访问对象
 */
public interface CHKLSTDATAMapper {


    /**
     * 批量插入
     *
     * @param datas 检验报告明细集合
     * @return 影响行数
     */
    int batchInsert(@Param("datas") List<CHKLSTDATA> datas);


    /**
     * 批量删除
     *
     * @param ids ID集合
     * @return 影响行数
     */
    int batchDelete(@Param("ids") List<String> ids);


    /**
     * 根据就诊卡号获取检验报告明细
     *
     * @param medicalCardNumber 就诊卡号
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @return 化验报告集合
     */
    List<CHKLSTDATA> getByMedicalCardNumber(@Param("medicalCardNumber")String medicalCardNumber,@Param("startTime") String startTime,@Param("endTime") String endTime);

}
