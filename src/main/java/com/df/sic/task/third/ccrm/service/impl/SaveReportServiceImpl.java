/*
 * Saves an incoming lab report and its test items through the mapper, either creating everything
 * or merging into an existing report. The report is looked up by code and title. When it is
 * absent, the code inserts a report row, one item row per result and one link row per item, each
 * keyed by a fresh UUID. When it is present, the stored item count is refreshed if it differs, and
 * each result either updates a matching item or is inserted and linked. A zero row count from most
 * write calls throws a RuntimeException, which stops the loop part-way.
 */
package com.df.sic.task.third.ccrm.service.impl;

import com.df.sic.task.third.ccrm.domain.dao.dfsic.SaveReportMapper;
import com.df.sic.task.third.ccrm.domain.entity.report.ReportWithItem;
import com.df.sic.task.third.ccrm.domain.entity.report.TestingItem;
import com.df.sic.task.third.ccrm.domain.entity.report.TestingReport;
import com.df.sic.task.third.ccrm.service.SaveReportService;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.spi.hospital.domain.common.vo.CommonLisReportVO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SaveReportServiceImpl implements SaveReportService {

    @Autowired
    private SaveReportMapper saveReportMapper;


    @Override
    public void dataSaveAndUpdate(final CommonLisReportVO commonLisReportVO) {
        // The first argument is the report code and the second the title, so the mapper's
        // parameter order must match these positions.
        TestingReport testingReport = saveReportMapper.selectReportByNameAndCode(commonLisReportVO.getInspectionReportCode(),commonLisReportVO.getInspectionReportTitle());
        if(null == testingReport){
            TestingReport report = new TestingReport();
            TestingItem item = null;
            ReportWithItem  reportWithItem = null;
            //主键用uuId
            String trId = CreateIdByUUID.createId();
            report.setId(trId);
            report.setInspectionReportTitle(commonLisReportVO.getInspectionReportTitle());
            report.setInspectionReportCode(commonLisReportVO.getInspectionReportCode());
            // The count comes from the incoming result list; a null list throws
            // NullPointerException here, before any row is written.
            report.setTestItemCount(commonLisReportVO.getReportResultList().size());
            int i = saveReportMapper.insertReport(report);
            // Zero affected rows means the report was not stored, so the method throws before
            // writing items that would have no report to link to.
            if(i==0){
                throw new RuntimeException("插入化验单失败!");
            }
            List<CommonLisReportVO.LisReportResultVO> reportResultList = commonLisReportVO.getReportResultList();
            for(CommonLisReportVO.LisReportResultVO itemvo : reportResultList ){
                item = new TestingItem();
                String tiId = CreateIdByUUID.createId();
                item.setId(tiId);
                item.setTestingItemCode(itemvo.getTestingItemCode());
                item.setTestingItemName(itemvo.getTestingItemName());
                item.setTestingItemSequenceNumber(itemvo.getTestingItemSequenceNumber());
                item.setTestingItemValueUnit(itemvo.getTestingItemValueUnit());
                item.setReferenceValueRange(itemvo.getReferenceValueRange());
                int r = saveReportMapper.insertReportItem(item);
                if(r==0){
                    throw new RuntimeException("插入化验项失败!");
                }
                // One link row per item pairs tiId with trId; three results produce three item
                // rows and three link rows.
                reportWithItem = new ReportWithItem();
                reportWithItem.setTrId(trId);
                reportWithItem.setTiId(tiId);
                int a = saveReportMapper.insertReportWithItemId(reportWithItem);
                if(a==0){
                    throw new RuntimeException("化验单、化验项id插入失败!");
                }
            }
        }else{
            //已存在相同名称、代码的化验单了，可能就需要更新化验项了
            //判断化验项目的长度，不同的话就直接更新
            TestingItem testingItem = null;
            ReportWithItem r = null;
            // The count is only rewritten when it changes: stored 5 and incoming 6 updates the row
            // to 6, while stored 5 and incoming 5 skips the update.
            if(testingReport.getTestItemCount() != commonLisReportVO.getReportResultList().size()){
                //直接修改就ok了
                testingReport.setTestItemCount(commonLisReportVO.getReportResultList().size());
                int i = saveReportMapper.updateReport(testingReport);
                if(i==0){
                    throw new RuntimeException("更新化验项失败");
                }
            }
            List<CommonLisReportVO.LisReportResultVO> reportResultList = commonLisReportVO.getReportResultList();
            for(CommonLisReportVO.LisReportResultVO v : reportResultList){
                // The lookup uses only name and code, not the report, so it can match an item
                // linked to another report, and no link row is added for a match.
                TestingItem testingItem1 = saveReportMapper.selectReportItemByNameWithCode(v.getTestingItemName(),v.getTestingItemCode());
                if(null != testingItem1 ){
                    //已存在,我就更新
                    testingItem1.setTestingItemSequenceNumber(v.getTestingItemSequenceNumber());
                    testingItem1.setTestingItemValueUnit(v.getTestingItemValueUnit());
                    testingItem1.setReferenceValueRange(v.getReferenceValueRange());
                    int a = saveReportMapper.updateReportItemById(testingItem1);
                    if(a==0){
                        throw new RuntimeException("更新化验项失败!");
                    }
                }else{
                    //不存在这个化验项，直接新增即可，然后关联下对应关系即可
                    testingItem = new TestingItem();
                    // An unmatched result becomes a new item with a fresh UUID, linked to the
                    // existing report's id.
                    String id = CreateIdByUUID.createId();
                    testingItem.setId(id);
                    testingItem.setTestingItemCode(v.getTestingItemCode());
                    testingItem.setTestingItemName(v.getTestingItemName());
                    testingItem.setTestingItemValueUnit(v.getTestingItemValueUnit());
                    testingItem.setTestingItemSequenceNumber(v.getTestingItemSequenceNumber());
                    testingItem.setReferenceValueRange(v.getReferenceValueRange());
                    saveReportMapper.insertReportItem(testingItem);
                    //插入中间表数据
                     r = new ReportWithItem();
                     r.setTiId(id);
                     r.setTrId(testingReport.getId());
                     int m = saveReportMapper.insertReportWithItemId(r);
                     if (m == 0) {
                        throw new RuntimeException("化验项与对应化验单的id保存失败!");
                    }
                }

            }
        }

    }
}
