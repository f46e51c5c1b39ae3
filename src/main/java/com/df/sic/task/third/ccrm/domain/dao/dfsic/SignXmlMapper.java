/*
 * Inserts a SignXml bound as signXml and fetches a stored XML string by key.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.df.sic.task.third.ccrm.domain.entity.dfsic.SignXml;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Repository;

@Repository
public interface SignXmlMapper {

    void insert(@Param("signXml")SignXml signXml);

    /**
     * key is back-quoted because it is a reserved word in MySQL; #{key} becomes a
     * prepared-statement parameter, and no matching row yields null.
     */
    @Select("select xml from sign_xml " +
            "where `key` = #{key}")
    String getXmlByKey(@Param("key")String key);
}
