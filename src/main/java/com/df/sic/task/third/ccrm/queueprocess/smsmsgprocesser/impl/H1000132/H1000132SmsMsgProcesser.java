/*
 * Sends an SMS by inserting a row into an outbox table of an external database, and later checks
 * delivery by counting rows for the same id in a sent table. excuteSendSms calls sendSms, which
 * inserts the message's sms code, mobile number and content, then maps a non-blank returned id to
 * SUCCESS and anything else to OTHER_ERROR. getResponse takes that id and reports success when the
 * configured count query finds at least one row. Both methods connect through one DbInfo that
 * getDbInfo builds from properties. stringToHex is a standalone helper that main demonstrates.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000132;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.domain.common.config.DbInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 通过写入医院数据库发送短信
 */
@Component
public class H1000132SmsMsgProcesser extends AbstractSmsMsgProcesser {
    private final static Logger log = LoggerFactory.getLogger(H1000132SmsMsgProcesser.class);

    /**
     * 数据库地址
     */
    @Value("${dfinfo.sms.H1000132.db.url:jdbc:mysql://203.0.113.10:33109/massi?characterEncoding=utf-8&serverTimezone=GMT%2B8}")
    private String dbUrl;
    /**
     * 数据库账号
     */
    @Value("${dfinfo.sms.H1000132.db.username:DB_USERNAME}")
    private String username;
    /**
     * 数据库密码
     */
    @Value("${dfinfo.sms.H1000132.db.password:DB_PASSWORD}")
    private String password;
    /**
     * 数据库驱动
     */
    @Value("${dfinfo.sms.H1000132.db.driver:com.mysql.jdbc.Driver}")
    private String driver;
    /**
     * applicationId
     */
    @Value("${dfinfo.sms.H1000132.db.applicationId:APPLICATION_ID}")
    private String applicationId;
    /**
     * sendmethod
     */
    @Value("${dfinfo.sms.H1000132.db.sendmethod:2}")
    private String sendmethod;
    /**
     * Filled on the first getDbInfo call from the four connection properties and reused by every
     * later send and status check.
     */
    private DbInfo db = null ;

    /**
     * Placeholder order is id, extension code, destination, content, send method and application
     * id, and must match the array in sendSms; REQDELIVERYREPORT and MSGFMT are fixed at 1 and 4,
     * and the request time comes from the database clock.
     */
    @Value("${dfinfo.sms.H1000132.db.insertSql: " +
            "insert into sms_outbox(" +
            "SISMSID, EXTCODE,DESTADDR,MESSAGECONTENT,REQDELIVERYREPORT, MSGFMT, SENDMETHOD, APPLICATIONID," +
            "REQUESTTIME " +
            ")  " +
            "values(?,?,?,?,1,4,?,?,sysdate())}")
    private String insertSql;
    /**
     * getResponse treats any count above zero as delivered.
     */
    @Value("${dfinfo.sms.H1000132.db.selectSql:select count(*) from sms_sent where SISMSID = ?}")
    private String selectSql;

    /**
     * 执行发送短信
     *
     * @param msg 短信相关信息
     * @return 短信返回信息
     */
    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        // sendSms returns the message's sms code on success and an empty string on any failure.
        String uuid = sendSms(msg);
        SmsInfoResponse response;
        if (!StringUtils.isBlank(uuid)) {
            log.info("发送短信返回uuid:{}", uuid);
            // The shared SUCCESS constant is returned instead of a new object.
            response = SmsInfoResponse.SUCCESS;
        }else {
            log.error("发送短信插入医院数据库失败^uuid:{}", uuid);
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
        }
        return response;
    }

    public static void main(String[] args) {
        String input = "Hello, World!";
        String hexString = stringToHex(input);
        System.out.println("Original String: " + input);
        System.out.println("Hex String: " + hexString);
    }

    /**
     * 将字符串转换为16进制形式
     * @param input
     * @return
     */
    public static String stringToHex(String input) {
        StringBuilder hexString = new StringBuilder();
        // Each char becomes its hex code, padded to at least two digits, so "Hi" gives "4869" and
        // '\n' gives "0a"; chars above 0xff yield three or four digits with no separator.
        for (char ch : input.toCharArray()) {
            String hex = Integer.toHexString(ch);
            // Pad with zeros if necessary
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 发送短信
     * @param msg
     * @return
     */
    private String sendSms(SmsQueueMessageDTO msg){
        // A JdbcTemplate is obtained from the cached DbInfo on every call.
        JdbcTemplate jdbcTemplate = getJdbcTemplate(getDbInfo());
        String content = msg.getContent();
        // The sms code doubles as SISMSID, so passing it to getResponse later links this send to
        // its sent-table row.
        String uuid = msg.getSmsCode();
        try {
            // The extension code is always sent as an empty string.
            int update = jdbcTemplate.update(insertSql, new Object[]{
                    uuid, "", msg.getMobile(), content, sendmethod, applicationId
            });
            log.info("发送短信结果^uuid:{},update:{}", uuid,update);
            // An insert that affects no rows is reported the same way as an exception.
            if (update == 0) {
                return "";
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so excuteSendSms turns it into an
            // OTHER_ERROR response.
            log.error("短信插入医院数据库失败^msg:{},sql:{},err:{}", e.getMessage(),insertSql, e.getStackTrace());
            return "";
        }
        return uuid;
    }

    private DbInfo getDbInfo() {
        // Built only once, so property values are read a single time.
        if (db == null) {
            db = new DbInfo();
            db.setDriver(driver);
            db.setJdbcUrl(dbUrl);
            db.setUserName(username);
            db.setPassword(password);
        }
        return db;
    }

    public SmsInfoResponse getResponse(String uuid) {
        log.info("获取结果值^uuid:{}", uuid);
        JdbcTemplate jdbcTemplate = getJdbcTemplate(getDbInfo());
        SmsInfoResponse response;
        Integer result = jdbcTemplate.queryForObject(selectSql, new Object[]{uuid}, Integer.class);
        // Only a positive count means success; zero falls through to the error branch.
        if (result !=null && result > 0) {
            response = SmsInfoResponse.SUCCESS;
            log.info("发送成功^msg:{}", uuid);
        } else {
            response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            log.error("发送失败-2^errorMsg:{},result:{}", uuid, result.toString());
        }
        log.info("返回信息^response:{}", response);
        return response;
    }
}
