package com.df.sic.task.third.ccrm.domain.dao.ccrmlis;

import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 检验报告小项，数据访问对象
 */
public interface CHKITMDATAMapper {


    /**
     * 批量插入
     *
     * @param datas 检验报告明细集合
     * @return 影响行数
     */
    int batchInsert(@Param("datas") List<CHKITMDATA> datas);


    /**
     * 批量删除
     *
     * @param ids ID集合
     * @return 影响行数
     */
    int batchDelete(@Param("ids") List<String> ids);


    /**
     * 根据检验项目号获取检验结果
     *
     * @param TESTNO 检验项目号
     * @return 检验结果
     */
    List<CHKITMDATA> getItemsByTestNo(@Param("TESTNO") String TESTNO);

}
