/*
 * Zips a configured directory into a file with a fixed name, and handles a patient's LIS data
 * request: it updates or inserts the patient's PATIFINF row, then queues a LIS query message. In
 * updateLisInfosByUserId, the table update comes first. Then a DTO is built, serialized to JSON
 * and passed through sendMessage to the injected request queue, but only if callRequestCache has
 * no entry for that patient. The main method splits sample items into batches and prints them.
 */
package com.df.sic.task.third.ccrm.service;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ZipUtil;
import cn.hutool.json.JSONUtil;

import com.alibaba.fastjson.JSONArray;
import com.df.sic.common.util.ConfigUtil;
import com.df.sic.common.util.ListUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrmlis.PATIFINFMapper;
import com.df.sic.task.third.ccrm.domain.entity.CHKITMDATA;
import com.df.sic.task.third.ccrm.domain.entity.PATIFINF;
import com.df.sic.task.third.ccrm.domain.entity.dto.ReqQueueMessageDTO;
import com.df.sic.task.third.ccrm.feign.ThirdHospitalClient;
import com.df.sic.task.third.ccrm.utils.DfsicMQMsgSender;
import com.df.spi.hospital.enums.DataTypeEnum;
import com.google.common.cache.Cache;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Resource;
import javax.jms.Destination;
import javax.jms.Queue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class SocketService {

    private static final Logger logger = LoggerFactory.getLogger(SocketService.class);

    /**
     * Read once when the class loads. If the key is not configured, a Windows path is used as the
     * default.
     */
    private static final String zipDir = ConfigUtil.get("dfinfo.ccrm.task.socket.zip.dir", "D:\\Update\\Ccrm\\RPTTEMPLATE");

    private static final String hospitalCode = ConfigUtil.get("hospital.code");

    private static final List<String> idCardTypeLisReportQueryList = ConfigUtil.getList("hospital.api.lis.report.query.type.idCard", Collections.emptyList());

    @Autowired
    SocketService socketService;
    @Resource
    ThirdHospitalClient hospitalClient;
    @Autowired
    private DfsicMQMsgSender producer;

    @Autowired
    @Qualifier("dfsic.reqqueue")
    private Queue reqqueue;

    @Autowired
    private PATIFINFMapper patifinfMapper;
    @SuppressWarnings("all")
    @Resource(name = "callRequestCache")
    private Cache<String, String> callRequestCache;

    public static AtomicReference<Set<String>> uidReferences = new AtomicReference<>();

    /**
     * Returns null when the directory does not exist, so callers must check the result before
     * using it.
     */
    public File zipTask() {
        if (FileUtil.exist(zipDir)) {
            String zipFileName = "RPTTEMPLATE_NEWTMP.dll";
            // Hutool writes the archive next to the directory. The next step renames it to the
            // fixed name, and the true flag overwrites any existing file with that name.
            File zip = ZipUtil.zip(zipDir);
            // The size logged is that of the archive before the rename.
            logger.info("成功压缩目录:{},到文件:{},文件大小:{}", zipDir, zipFileName, zip.length());
            return FileUtil.rename(zip, zipFileName, true);
        }
        logger.warn("目录:{}不存在", zipDir);
        return null;
    }

    public void updateLisInfosByUserId(String userId, String sysCode, String beginDate, String endDate) {
        try {
            // Whether the newest row exists decides between updating the request time and
            // inserting a new row, so the patient always has a row before the message is queued.
            PATIFINF patientInfo = patifinfMapper.findNewestOneByCode(userId);
            if (patientInfo != null) {
                logger.info("`PATIFINF`表成功更新应用请求时间(APPTIM)记录:{}条", patifinfMapper.updateAppRequestTime(userId));
            } else {
                logger.info("`PATIFINF`表成功新增记录{}条,患者编号:{}", patifinfMapper.newRecordByCode(userId), userId);
            }
            ReqQueueMessageDTO dto = new ReqQueueMessageDTO();
            dto.setSystemName(sysCode);
            dto.setPatcod(userId);
            dto.setDataType(DataTypeEnum.LIS.getCode());
            dto.setBeginTime(beginDate);
            dto.setEndTime(endDate);
            Object jsonValue = JSONArray.toJSON(dto);
            String json = jsonValue.toString();
            // The key joins the data type code and the user id, for example LIS code + "_" +
            // "123". Each patient and data type pair is therefore cached separately.
            String cacheKey = DataTypeEnum.LIS.getCode() + "_" + userId;
            // A missing or blank entry means no request is recorded for this key. The key is
            // stored only after sendMessage returns, so a send that throws leaves it absent and
            // the next call tries again.
            if (StringUtils.isBlank(callRequestCache.getIfPresent(cacheKey))) {
                sendMessage(reqqueue, json);
                callRequestCache.put(cacheKey, cacheKey);
            } else {
                logger.info("更新患者Lis数据查询命中缓存,用户唯一号:{}", userId);
            }
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     * Thin wrapper over the injected producer, used for the LIS request queue.
     */
    public void sendMessage(Destination destination, String message) {
        this.producer.sendMessage(destination, message);
    }

    public void handlePatientLisReports(List<PATIFINF> infos) {
    }


    /**
     * Builds 35 items with ids "id:0" to "id:34", splits them with a threshold of 25, and prints
     * each item as pretty JSON in batch order.
     */
    public static void main(String[] args) {

        ArrayList<CHKITMDATA> datas = new ArrayList<>(35);
        for (int i = 0; i < 35; i++) {
            CHKITMDATA tmp = new CHKITMDATA();
            tmp.setITEMNO("id:" + i);
            datas.add(tmp);
        }

        List<List<CHKITMDATA>> insertTasks = ListUtils.splitListByThreshold(datas, 25);
        for (List<CHKITMDATA> insertTask : insertTasks) {
            for (CHKITMDATA chkitmdata : insertTask) {
                System.out.println(JSONUtil.toJsonPrettyStr(chkitmdata));
            }
        }
    }
}
