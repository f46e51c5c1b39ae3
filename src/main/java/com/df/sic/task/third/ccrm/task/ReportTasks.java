/*
 * Runs one sync pass for pending lab and exam reports: if a flag read from config at class load is
 * on, it opens a MyBatis session on the injected ccrmlis SQL Server factory, fetches the to-do
 * rows through the mapper and hands the whole list to SocketService.
 */
package com.df.sic.task.third.ccrm.task;

import com.df.sic.common.util.ConfigUtil;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import com.df.sic.task.third.ccrm.domain.entity.PATIFINF;
import com.df.sic.task.third.ccrm.service.SocketService;

import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 检验检查报告同步任务
 */
@Deprecated
public class ReportTasks {
    private static final Logger logger = LoggerFactory.getLogger(ReportTasks.class);

    @Autowired
    SocketService socketService;

    @Autowired
    SqlSessionFactory ccrmlisdbSqlServerFactory;

    /**
     * Read once when the class loads and defaults to false, so the field does not follow later
     * config changes.
     */
    private static boolean syncSwitch = ConfigUtil.getBoolean("dfinfo.ccrm.task.reports.common.sync", Boolean.FALSE);

    /**
     * 检验检查类数据同步：查询待处理的检验检查报告并交由SocketService处理
     */
    public void commonReportTask() {
        if (!syncSwitch) {return;}
        // Opened before the try, so the finally block only closes a session that was actually
        // opened.
        SqlSession session = ccrmlisdbSqlServerFactory.openSession();
        try {
            PATIFINFMapper mapper = session.getMapper(PATIFINFMapper.class);
            List<PATIFINF> infos = mapper.queryTodoList();
            socketService.handlePatientLisReports(infos);
        } finally {
            // Runs even if the query or report handling throws, so the connection is always
            // released.
            session.close();
        }
    }
}
