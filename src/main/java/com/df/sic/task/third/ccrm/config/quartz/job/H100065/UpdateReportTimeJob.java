/*
 * Quartz job that collects LIS and PACS report-time messages received in the last six months and
 * not yet handled, reads the request number and report date from each XML payload, and applies the
 * report time through H100065Service. A record is marked handled only when exactly one report was
 * updated; otherwise it stays unhandled and is picked up again on a later run while it is still
 * inside the window.
 */
package com.df.sic.task.third.ccrm.config.quartz.job.H100065;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.XmlUtil;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveDataReceiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.webService.DataReceive;
import com.df.sic.task.third.ccrm.service.H100065Service;
import com.df.spi.hospital.api.common.util.XmlDataParser;
import com.df.spi.hospital.enums.DataTypeEnum;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPathConstants;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;

public class UpdateReportTimeJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(UpdateReportTimeJob.class);


    // 申请单号xpath表达式 -> //reqxml/body/data/request_details/detail/request_no
    private static final String REPORT_TIME_REQUEST_NO_XPATH = "//reqxml/body/data/request_details/detail/request_no";

    // 报告时间xpath表达式 -> //reqxml/body/data/request_details/detail/report_date
    private static final String REPORT_TIME_TIME_XPATH = "//reqxml/body/data/request_details/detail/report_date";

    // 申请单号项目序号xpath表达式 -> //reqxml/body/data/request_details/detail/item_serial_no
    private static final String REPORT_ITEM_SERIAL_NO_XPATH = "//reqxml/body/data/request_details/detail/item_serial_no";


    @Autowired
    private SaveDataReceiveMapper saveDataReceiveMapper;

    @Autowired
    private H100065Service h100065Service;

    @Override
    public void execute(JobExecutionContext context) throws JobExecutionException {
        // 1.获取近半年未处理的
        List<DataReceive> dataReceives = new ArrayList<>(100);

        // The query window runs from six months before now up to now, as formatted date-time
        // strings; the two separate now() calls can differ by a few milliseconds.
        String endTime = LocalDateTimeUtil.formatNormal(LocalDateTime.now());
        String startTime = LocalDateTimeUtil.formatNormal(LocalDateTime.now().plusMonths(-6));

        // LIS records are queued ahead of PACS records, and both are processed by the same loop.
        List<DataReceive> lisReportTimes = saveDataReceiveMapper.selectUnHandleData(DataTypeEnum.LIS_REPORT_TIME.getCode(), startTime, endTime);
        List<DataReceive> pacsReportTimes = saveDataReceiveMapper.selectUnHandleData(DataTypeEnum.PACS_REPORT_TIME.getCode(), startTime, endTime);
        dataReceives.addAll(lisReportTimes);
        dataReceives.addAll(pacsReportTimes);

        // 2.修改报告时间
        for (DataReceive item : dataReceives) {
            // Each record gets its own try, so a malformed payload or a failed update is logged
            // and the loop goes on to the next record.
            try {
                // 解析xml数据
                boolean flg = updateReportTimeByRequestNo(XmlDataParser.buildDOMRoot(item.getResponseContent()), item.getResponseContent());

                // 3.修改标志位
                if (flg) {
                    // Only a true result marks the record handled; a false result leaves its
                    // status unchanged, so it is fetched again next run.
                    saveDataReceiveMapper.putReturnXmlStatusOk(item.getId());
                }
            } catch (Exception e) {
                log.error("根据申请单号修改报告时间 - 处理异常，错误数据：\n{}", item.getResponseContent(), e);
            }
        }

    }

    /**
     * 根据申请单号修改报告时间
     *
     * @param element
     * @param msg
     */
    private boolean updateReportTimeByRequestNo(Element element, String msg) {
        // With XPathConstants.STRING the expression yields the text of the first matching node, so
        // when the payload holds several detail entries only the first one is used.
        String requestNo = (String) XmlUtil.getByXPath(REPORT_TIME_REQUEST_NO_XPATH, element, XPathConstants.STRING);
        String reportTime = (String) XmlUtil.getByXPath(REPORT_TIME_TIME_XPATH, element, XPathConstants.STRING);

        if (StringUtils.isBlank(requestNo) || StringUtils.isBlank(reportTime)) {
            log.error("根据申请单号修改报告时间 - 申请单号或报告时间为空，错误数据：\n{}", msg);
            return false;
        }

        Integer count = h100065Service.updateReportTimeByRequestNo(requestNo, reportTime);
        // Both 0 and any count above 1 return false here, so the record is not marked handled.
        if (count != 1) {
            log.error("根据申请单号修改报告时间 - 未找到报告或修改了多份报告，错误数据：\n{}", msg);
            return false;
        }
        return true;
    }

}
