/*
 * Sends an SMS by inserting a row into a hospital database table through JDBC. excuteSendSms calls
 * sendSms, which gets a JdbcTemplate from the inherited getJdbcTemplate using lazily built
 * connection info, runs the configured insert, and returns the message's code or an empty string.
 * A nonblank result maps to SUCCESS, and anything else maps to a response with OTHER_ERROR status.
 * Connection settings and the SQL come from Spring properties that have defaults.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000163;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.domain.common.config.DbInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 通过插入医院数据库短信表发送短信
 **/
@Component
public class H1000163SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H1000163SmsMsgProcesser.class);

    @Value("${dfinfo.sms.db.url:jdbc:sqlserver://10.10.102.15;DatabaseName=ERP_OA}")
    private String dbUrl;
    @Value("${dfinfo.sms.db.username:sms}")
    private String username;
    @Value("${dfinfo.sms.db.password:your-password}")
    private String password;
    @Value("${dfinfo.sms.db.driver:com.microsoft.sqlserver.jdbc.SQLServerDriver}")
    private String driver;
    /**
     * Cached connection info, filled on the first getDbInfo call and reused afterwards.
     */
    private DbInfo db = null;
    /**
     * Any replacement statement must take three parameters in the order sendSms binds them:
     * mobile, content, then the formatted time.
     */
    @Value("${dfinfo.sms.db.insertSql: " +
            "insert into smsinfo(smsMobile,smsContent,smsType,smsAcceptTime) " +
            " values(?,?,'redis',?)}")
    private String insertSql;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        String uuid = sendSms(msg);//这里只需要调用插入方法，uuid传入msg对象中的code
        // Success is judged by the returned code, so a message whose code is blank is reported as
        // failed even if its row was inserted.
        if (!StringUtils.isBlank(uuid)) {
            log.info("发送短信返回uuid:{}", uuid);
            return SmsInfoResponse.SUCCESS;
        } else {
            log.error("发送短信插入医院数据库失败^uuid:{}", uuid);
            SmsInfoResponse response = new SmsInfoResponse();
            response.setStatus(SmsInfoResponseStatus.OTHER_ERROR.getValue());
            return response;
        }
    }

    /**
     * Builds the pattern without zero padding for a single-digit month or day, so month 3, day 5
     * gives "yyyy/M/d HH:mm:ss" and output like ".../3/5 14:07:03". It uses the default time zone,
     * and the hour is in 24-hour form.
     */
    public static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // 月份从0开始，需要加1
        final int month = calendar.get(Calendar.MONTH) + 1;
        // 日期直接取值
        final int day = calendar.get(Calendar.DATE);

        // 根据月份和日期的长度选择模式
        final String pattern = "yyyy/" + (month > 9 ? "MM" : "M") + "/" + (day > 9 ? "dd" : "d") + " HH:mm:ss";

        final SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    public static void main(String[] args) {
        Date now = new Date();
        System.out.println(formatDate(now));
    }

    /**
     * Each char becomes its hex code, padded to two digits only when it is one digit long. For
     * example, 'A' gives "41", '\n' gives "0a", and a char above 0xFF gives three or four digits.
     */
    public static String stringToHex(String input) {
        StringBuilder hexString = new StringBuilder();
        for (char ch : input.toCharArray()) {
            String hex = Integer.toHexString(ch);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    /**
     * 发送短信
     *
     * @param msg 短信内容
     * @return String 短信唯一编号，如果是空字符串表示发送失败
     */
    private String sendSms(SmsQueueMessageDTO msg) {
        JdbcTemplate jdbcTemplate = getJdbcTemplate(getDbInfo());
        String uuid = msg.getSmsCode();
        try {
            int update = jdbcTemplate.update(insertSql, msg.getMobile(), msg.getContent(), formatDate(new Date()));
            log.info("发送短信结果^uuid:{},update:{}", uuid, update);
            // An update count of zero means no row was written, so the method returns the empty
            // failure marker.
            if (update != 0) {
                return uuid;
            }
            return "";
        } catch (Exception e) {
            log.error("短信插入医院数据库失败^msg:{},sql:{},err:{}", e.getMessage(), insertSql, e.getStackTrace());
            return "";
        }
    }

    /**
     * 返回数据库连接信息db
     *
     * @return DbInfo 数据库连接信息db
     */
    private DbInfo getDbInfo() {
        // Because db is built only once, property values are read into it just on the first call.
        if (db == null) {
            db = new DbInfo();
            db.setDriver(driver);
            db.setJdbcUrl(dbUrl);
            db.setUserName(username);
            db.setPassword(password);
        }
        return db;
    }
}
