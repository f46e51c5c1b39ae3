/*
 * Wires a separate ccrm database: a data source bound from spring.datasource.ccrm, a MyBatis-Plus
 * session factory loading mappers/ccrm XML, and a transaction manager. Mapper interfaces under
 * dao.ccrm are bound to that factory by its bean name.
 */
package com.df.sic.task.third.ccrm.config;

import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * CcrmDbConfig
 *
 * 配置CcrmDbConfig 数据源可使用SpringBoot自带的配置属性(通过application.properties进行配置)
 */

@Configuration
@MapperScan(basePackages = {"com.df.sic.task.third.ccrm.domain.dao.ccrm"}, sqlSessionFactoryRef = "ccrmdbSqlSessionFactory")
public class CcrmDbConfig {

    @Bean(name = "ccrmdbDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.ccrm")
    public DataSource dataSource(){
        // The builder yields an unconfigured data source; url, credentials and pool settings are
        // filled in afterwards by the @ConfigurationProperties binding.
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "ccrmdbSqlSessionFactory")
    public SqlSessionFactory sqlSessionFactory(@Qualifier("ccrmdbDataSource") DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // Only XML files directly inside mappers/ccrm match; files in subfolders would need a **
        // pattern.
        bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:mappers/ccrm/*.xml"));

        // getObject builds the factory at once, so a malformed mapper XML fails startup here.
        return bean.getObject();
    }

    @Bean(name = "ccrmdbTransactionManager")
    public DataSourceTransactionManager transactionManager(@Qualifier("ccrmdbDataSource") DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }
}
