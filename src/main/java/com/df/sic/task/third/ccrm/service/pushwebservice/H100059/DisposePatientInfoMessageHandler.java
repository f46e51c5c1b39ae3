/*
 * Polls a remote web service endlessly, with one method per endpoint path appended to the base
 * URL. Each non-empty response that contains "body" is passed to the shared message service with a
 * data type code and hospital code "100059". The two base-info endpoints go through
 * saveDataAndSend, and the report endpoints go through saveDataAndSendMq. Each method loops
 * forever and never returns, so every call holds its calling thread for good.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100059;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100001.service.impl.SpringContextHolder;
import com.df.sic.task.third.ccrm.service.pushwebservice.H100059.service.H100059MessageService;
import com.df.spi.hospital.api.common.config.DeployProperties;
import com.df.spi.hospital.enums.DataTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 检验报告处理类
 */
public class DisposePatientInfoMessageHandler {
    private static final Logger logger = LoggerFactory.getLogger(DisposePatientInfoMessageHandler.class);

    /**
     * Looked up from the Spring context once, when the class is first initialised, so the context
     * must already hold this bean before any method here is first called.
     */
    private static H100059MessageService h100059MessageService = SpringContextHolder.getBean(H100059MessageService.class);

    /**
     * 基本信息
     * @param url WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void baseInfo(String url, String userName, String passWord) {
        // There is no exit from this loop: an InterruptedException from the sleep is caught like
        // any other exception, so interrupting the thread only logs the message and the polling
        // carries on.
        while (true) {
            try {
                // doGet returns "" on an I/O failure instead of throwing, so a failed request is
                // dropped by the blank check below and still waits out the sleep.
                String resonse = HttpGetUtils.doGet(url + "/BS512", userName, passWord);
                // This is a plain, case-sensitive substring test anywhere in the text; the
                // response is not parsed here and is stored as-is.
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    h100059MessageService.saveDataAndSend(resonse, DataTypeEnum.HIS_BASE.getCode(), "100059");
                }
                // Sleeps for readTime milliseconds, but only when nothing above threw; after an
                // exception the catch runs and the next request is sent at once.
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                // Only the exception message is logged, without the stack trace.
                logger.error("患者基本信息,BS512,error:{}", e.getMessage());
            }
        }
    }

    /**
     * 基本信息更新
     * @param url WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void baseInfoUpdate(String url, String userName, String passWord) {
        while (true) {
            try {
                // Goes through the same path and HIS_BASE type as BS512, so stored rows from the
                // two endpoints share one type code.
                String resonse = HttpGetUtils.doGet(url + "/BS513", userName, passWord);
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    h100059MessageService.saveDataAndSend(resonse, DataTypeEnum.HIS_BASE.getCode(), "100059");
                }
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                logger.error("患者基本信息,BS513,error:{}", e.getMessage());
            }
        }
    }

    /**
     * PACS心电图报告
     *
     * @param url      WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void pacsHeartURL(String url, String userName, String passWord) {
        while (true) {
            try {
                String resonse = HttpGetUtils.doGet(url + "/BS369", userName, passWord);
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    // Uses the MQ path, whose notice carries the CCRM system code, rather than the
                    // SIVF queue used by the base-info methods.
                    h100059MessageService.saveDataAndSendMq(resonse, DataTypeEnum.PACS.getCode(), "100059");
                }
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                logger.error("心电图code:BS369,error:{}", e.getMessage());
            }
        }
    }

    /**
     * PACS检查报告
     *
     * @param url      WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void pacsReportURL(String url, String userName, String passWord) {
        while (true) {
            try {
                String resonse = HttpGetUtils.doGet(url + "/BS320", userName, passWord);
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    // Shares the PACS type with the BS369 endpoint, so rows from the two are told
                    // apart only by their content.
                    h100059MessageService.saveDataAndSendMq(resonse, DataTypeEnum.PACS.getCode(), "100059");
                }
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                logger.error("pacsBS320,error:{}", e.getMessage());
            }
        }
    }

    /**
     * lis检验报告
     *
     * @param url      WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void checkLisReportURL(String url, String userName, String passWord) {
        while (true) {
            try {
                String resonse = HttpGetUtils.doGet(url + "/BS319", userName, passWord);
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    // Tagged LIS, and sent the same way as the PACS reports.
                    h100059MessageService.saveDataAndSendMq(resonse, DataTypeEnum.LIS.getCode(), "100059");
                }
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                logger.error("lis检验报告,BS319,error:{}", e.getMessage());
            }
        }
    }

    /**
     * lis微生物,检验报告
     *
     * @param url      WEBSERVICE地址
     * @param userName WEBSERVICE用户名
     * @param passWord WEBSERVICE密码
     */
    public static void microReportURL(String url, String userName, String passWord) {
        while (true) {
            try {
                String resonse = HttpGetUtils.doGet(url + "/BS354", userName, passWord);
                if (StringUtils.isNotBlank(resonse) && resonse.contains("body")) {
                    // Tagged MICROBE rather than LIS, though it comes from the same LIS side.
                    h100059MessageService.saveDataAndSendMq(resonse, DataTypeEnum.MICROBE.getCode(), "100059");
                }
                Thread.sleep(DeployProperties.readTime);
            } catch (Exception e) {
                logger.error("lis微生物,检验报告,BS354,error:{}", e.getMessage());
            }
        }
    }
}
