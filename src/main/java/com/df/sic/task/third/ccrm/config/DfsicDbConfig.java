/*
 * Wires the primary MyBatis-Plus persistence stack for the dfsic database. A data source bound
 * from the spring.datasource.dfsic properties feeds both the session factory and the transaction
 * manager, and the session factory in turn feeds the session template. The scan annotation binds
 * mappers in the dfsic dao package to that session factory, so their SQL runs against this data
 * source. Every bean here is marked primary, so an unqualified injection of any of these types
 * resolves to this database.
 */
package com.df.sic.task.third.ccrm.config;

import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import javax.sql.DataSource;

import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * DfsicDbConfig
 *
 * 配置DfsicDbConfig 数据源可使用SpringBoot自带的配置属性(通过application.properties进行配置)
 */

@Configuration
@MapperScan(basePackages = {"com.df.sic.task.third.ccrm.domain.dao.dfsic"}, sqlSessionFactoryRef = "dfsicdbSqlSessionFactory")
public class DfsicDbConfig {

    // Built empty; the configuration-properties binding then fills the URL, credentials and pool
    // settings from the spring.datasource.dfsic prefix.
    @Bean(name = "dfsicdbDataSource")
    @ConfigurationProperties(prefix = "spring.datasource.dfsic")
    @Primary
    public DataSource dataSource(){
        return DataSourceBuilder.create().build();
    }

    @Bean(name = "dfsicdbSqlSessionFactory")
    @Primary
    public SqlSessionFactory sqlSessionFactory(@Qualifier("dfsicdbDataSource") DataSource dataSource) throws Exception {
        MybatisSqlSessionFactoryBean bean = new MybatisSqlSessionFactoryBean();
        bean.setDataSource(dataSource);
        bean.setMapperLocations(new PathMatchingResourcePatternResolver().getResources("classpath:mappers/dfsic/*.xml"));

        return bean.getObject();
    }

    // Uses the same data source bean as the session factory, so transactions from this manager
    // cover the dfsic mapper calls.
    @Bean(name = "dfsicdbTransactionManager")
    @Primary
    public DataSourceTransactionManager transactionManager(@Qualifier("dfsicdbDataSource") DataSource dataSource) {
        return new DataSourceTransactionManager(dataSource);
    }

    @Bean(name = "dfsicdbSqlSessionTemplate")
    @Primary
    public SqlSessionTemplate sqlSessionTemplate(@Qualifier("dfsicdbSqlSessionFactory") SqlSessionFactory sqlSessionFactory){
        return new SqlSessionTemplate(sqlSessionFactory);
    }

}
