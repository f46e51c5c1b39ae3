/*
 * Base class for controller tests. It injects the web context that the subclass's @SpringBootTest
 * starts, and rebuilds mockMvc from it before each test, so subclasses call mockMvc directly.
 */
package com.df.sic.task.third.ccrm;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 经控制器调用的测试: 每个测试前用共享的 Spring 上下文建 MockMvc (测试类自己标注 @SpringBootTest)
 */
public abstract class MockMvcTest {

    @Autowired
    protected WebApplicationContext webApplicationContext;

    protected MockMvc mockMvc;

    @BeforeEach
    protected void buildMockMvc() {
        // Only the MockMvc is rebuilt for each test. The context and its beans stay shared across
        // tests.
        mockMvc = MockMvcBuilders.webAppContextSetup(webApplicationContext).build();
    }
}
