/*
 * Sets up the ccrmlis database the same way: a data source from spring.datasource.ccrmlis, a
 * session factory with mappers/ccrmlis XML, and mapper interfaces under dao.ccrmlis bound to it.
 * No transaction manager is declared for this source.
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

/**
 * CcrmlisDbConfig
 *
 * 配置CcrmlisDbConfig 数据源可使用SpringBoot自带的配置属性(通过application.properties进行配置)
 */

@Configuration
@MapperScan(basePackages = {"com.df.sic.task.third.ccrm.domain.dao.ccrmlis"}, sqlSessionFactoryRef = "ccrmlisdbSqlSessionFactory")
public class CcrmlisDbConfig {

    @Bean(name = "ccrmlisdbDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.ccrmlis")
    public DataSource dataSource(){
        // The empty builder result is completed by property binding under
        // spring.datasource.ccrmlis.
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "ccrmlisdbSqlSessionFactory")
    public SqlSessionFactory sqlSessionFactory(@Qualifier("ccrmlisdbDataSource") DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        // The pattern covers only the top level of mappers/ccrmlis.
        bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:mappers/ccrmlis/*.xml"));

        // Building the factory here makes mapper XML errors surface at startup.
        return bean.getObject();
    }
}
