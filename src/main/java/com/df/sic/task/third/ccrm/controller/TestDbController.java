/*
 * Offers two test endpoints at the root path. The POST echoes the configured hospital code. The
 * GET opens a fresh SqlSession, gets SmsInfoMapper instances from both the session and the Spring
 * context, prints some of them to standard output and runs selectList through the injected mapper.
 */
package com.df.sic.task.third.ccrm.controller;

import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SmsInfoMapper;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/")
public class TestDbController {

    /**
     * The qualifier selects the bean named ccrmdbSqlSessionFactory, whereas the unqualified
     * sqlSessionFactory field further down is resolved by type alone.
     */
    @Qualifier("ccrmdbSqlSessionFactory")
    @Autowired
    SqlSessionFactory ccrmdbSqlSessionFactory;

    @Autowired
    private PATIFINFMapper mapper;

    /**
     * Filled from the hospital.code property when the bean is created, and appended to the fixed
     * message that POST /test returns.
     */
    @Value("${hospital.code}")
    protected String hospitalCode;

    @Autowired
    private SqlSessionFactory sqlSessionFactory;
    @Autowired
    private SmsInfoMapper smsInfoMapper;

    @Autowired
    private ApplicationContext applicationContext;

    @PostMapping("/test")
    public String dataReceive(){
        return "发送成功"+hospitalCode;
    }


    @GetMapping("/test")
    public void teset() {
        // Mappers are fetched both from this session and from the application context, but only
        // mapper1, mapper2 and the injected smsInfoMapper are printed for inspection.
        SqlSession sqlSession = sqlSessionFactory.openSession();
        SmsInfoMapper mapper1 = sqlSession.getMapper(SmsInfoMapper.class);
        SmsInfoMapper mapper2 = sqlSession.getMapper(SmsInfoMapper.class);
        SmsInfoMapper bean = applicationContext.getBean(SmsInfoMapper.class);
        SmsInfoMapper bean1 = applicationContext.getBean(SmsInfoMapper.class);

        System.out.println(mapper1);
        System.out.println(mapper2);
        smsInfoMapper.selectList(null);
        System.out.println(smsInfoMapper);


    }


}
