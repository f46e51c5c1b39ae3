/*
 * MyBatis mapper for PATIFINF rows keyed by a code. It lists the to-do rows, inserts a record for
 * a code, marks the code reported, stamps the latest request time, and reads the newest row for a
 * code.
 */
package com.df.sic.task.third.ccrm.domain.dao.ccrmlis;

import com.df.sic.task.third.ccrm.domain.entity.PATIFINF;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PATIFINFMapper {


    /**
     * 查询待办不重复实体列表
     */
    List<PATIFINF> queryTodoList();

    /**
     * 新增记录（以体检项目码）
     */
    int newRecordByCode(@Param("patCode") String code);

    /**
     * 修改对接状态为“已上报”
     */
    int reportUpdated(@Param("patCode") String code);


    /**
     * 更新体检项目码对应患者的最新一次领取体检结果时间为当前时间
     */
    int updateAppRequestTime(@Param("patCode") String code);


    /**
     * 根据code查询最新一条实体
     */
    PATIFINF findNewestOneByCode(@Param("patCode") String code);
}
