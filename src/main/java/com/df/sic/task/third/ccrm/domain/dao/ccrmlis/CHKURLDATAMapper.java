package com.df.sic.task.third.ccrm.domain.dao.ccrmlis;

import com.df.sic.task.third.ccrm.domain.entity.CHKURLDATA;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 检验报告明细，数据访问对象
 */
public interface CHKURLDATAMapper {


    /**
     * 批量插入
     *
     * @param datas 检验报告明细集合
     * @return 影响行数
     */
    int batchInsert(@Param("datas") List<CHKURLDATA> datas);


    /**
     * 批量删除
     *
     * @param ids ID集合
     * @return 影响行数
     */
    int batchDelete(@Param("ids") List<String> ids);

}
