package com.df.sic.task.third.ccrm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 应用上下文在 MariaDB 上启动, 非主数据源的 Mapper 可用
 */
@SpringBootTest
class TaskThirdCcrmApplicationTest {

    @Autowired
    private PATIFINFMapper patifinfMapper;

    @Test
    void contextStartsAgainstMariaDb() {
        String patCode = "CTX" + System.nanoTime();
        assertEquals(1, patifinfMapper.newRecordByCode(patCode));
        assertEquals(patCode, patifinfMapper.findNewestOneByCode(patCode).getPATCOD());
    }
}
