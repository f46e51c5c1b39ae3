/*
 * Fetches either lab or imaging reports for a query, depending on dataType. The query is built by
 * prepareParms and logged as pretty JSON. It is then sent through the hospital's remote caller
 * with the interface config that matches the type.
 */
package com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl.H100061;

import cn.hutool.json.JSONUtil;

import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.AbstractReqMsgProcesser;
import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.domain.common.dto.ReportData;
import com.df.spi.hospital.domain.common.query.BaseQuery;
import com.df.spi.hospital.domain.common.query.CommonLisReportQuery;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.df.spi.hospital.util.ApiUtils;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class H100061ReqMsgProcesser extends AbstractReqMsgProcesser {

    private static final Logger logger = LoggerFactory.getLogger(H100061ReqMsgProcesser.class);

    @Override
    public List<ReportData> hospitalCallProcess(BaseQuery baseQuery, String dataType, ReqQueueMessageDTO msg){
        logger.info("准备参数");
        CommonLisReportQuery query = this.prepareParms(baseQuery, dataType);
        logger.info("开始调用接口: {}", JSONUtil.toJsonPrettyStr(query));
        try {
            // Only the LIS and PACS codes are handled; any other dataType falls through to the
            // empty list without a remote call.
            if (DataTypeEnum.LIS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                        .getLisReport(query, getInterfaceConfig(DataTypeEnum.LIS.getCode()));
            }else if (DataTypeEnum.PACS.getCode().equals(dataType)) {
                return ApiUtils.getRemoteInterfaceCaller(hospitalCode)
                        .getPacsReport(query, getInterfaceConfig(DataTypeEnum.PACS.getCode()));
            }
        } catch (SdkException e) {
            // SdkException is logged at info level and turned into an empty list, so callers
            // cannot tell a failed call from one with no reports.
            logger.info("接口异常: {}", e.getMessage());
        }
        return Collections.emptyList();
    }
}
