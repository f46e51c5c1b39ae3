/*
 * Sends a text message by inserting a row into a hospital database table instead of calling an SMS
 * gateway. excuteSendSms calls sendSms, which builds a JdbcTemplate from the connection settings
 * cached by getDbInfo, takes the next record number from the table's current maximum, and inserts
 * the mobile number and content, trying up to three times. sendSms returns the message's smsCode
 * on success or an empty string otherwise, and excuteSendSms turns that into a success or error
 * response. A standalone hex-encoding helper and its demo main sit alongside.
 */
package com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.H1000157;

import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.spi.hospital.api.common.domain.common.config.DbInfo;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 通过插入医院数据库短信表发送短信
 **/
@Component
@Data
public class H1000157SmsMsgProcesser extends AbstractSmsMsgProcesser {

    private static final Logger log = LoggerFactory.getLogger(H1000157SmsMsgProcesser.class);

    @Value("${dfinfo.sms.db.url:jdbc:oracle:thin:@203.0.113.10:1521/xtch}")
    private String dbUrl;
    @Value("${dfinfo.sms.db.username:your-username}")
    private String username;
    @Value("${dfinfo.sms.db.password:your-password}")
    private String password;
    @Value("${dfinfo.sms.db.driver:oracle.jdbc.OracleDriver}")
    private String driver;
    /**
     * Connection settings, built on the first getDbInfo call and reused after that.
     */
    private DbInfo db = null;
    /**
     * Binds three placeholders in order: record number, mobile, content; every other column is a
     * literal or SYSDATE.
     */
    @Value("${dfinfo.sms.db.insertSql: " +
            " INSERT INTO bssa.dx_list_ll (" +
            "    jlxh, xtbz, brid, brxm, fssj, sjhm, dxnr," +
            "    fsbz, bzxx, czgh, czsj, zfgh, zfsj, zfbz, clbz, fkdm" +
            "  ) VALUES (" +
            "    ?," +//记录序号，取当前最大值加1
            "              '12'," +//系统标识，这里传12
            "                    NULL," +
            "                 NULL," +//病人姓名
            "                 SYSDATE," +//发送时间
            "              ?," +//短信手机号，必传
            "                ?," +//短信内容，必传
            "                0," +//发送标识，0未发送
            "                    NULL," +
            "                 NULL," +
            "                 SYSDATE," +
            "              NULL," +
            "                 NULL," +
            "                 0," +//作废标志，0正常
            "                    NULL," +//处理标识
            "                 NULL" +
            "                )}")
    private String insertSql;

    @Override
    public SmsInfoResponse excuteSendSms(SmsQueueMessageDTO msg) {
        String uuid = sendSms(msg);//这里只需要调用插入方法，uuid传入msg对象中的code
        // Success depends on the returned smsCode, so a blank smsCode gives the error response
        // even if a row was inserted.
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

    public static void main(String[] args) {
        String input = "Hello, World!"; // 你的输入字符串
        String hexString = stringToHex(input);
        System.out.println("Original String: " + input);
        System.out.println("Hex String: " + hexString);
    }

    /**
     * Appends each char's hex code, padded to two digits only when it is a single digit, e.g. 'H'
     * gives "48" and '\n' gives "0a"; chars above 0xFF give three or four digits, so the output is
     * not fixed-width.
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
        // Up to three attempts; the maximum is re-read each time, so a retry uses a fresh number
        // if rows were added meanwhile.
        for (int i = 0; i < 3; i++) {
            long jlxh = 0;
            String getMaxSql = "SELECT MAX(jlxh) FROM bssa.dx_list_ll";
            // This query sits outside the try, so an error here ends the loop instead of counting
            // as a failed attempt.
            jlxh = jdbcTemplate.queryForObject(getMaxSql, Long.class);
            jlxh += 1;
            try {
                int update = jdbcTemplate.update(insertSql, jlxh, msg.getMobile(), msg.getContent());
                log.info("发送短信结果^uuid:{},update:{}", uuid, update);
                // A zero update count falls through to the next attempt.
                if (update != 0) {
                    return uuid;
                }
            } catch (Exception e) {
                // The failure is logged with its attempt number and the loop continues.
                log.error("短信插入医院数据库失败,第{}次尝试，^msg:{},sql:{},err:{}", i + 1, e.getMessage(), insertSql, e.getStackTrace());
            }
        }
        // An empty string means all three attempts failed; the caller treats it as a failed send.
        return "";
    }

    /**
     * 返回数据库连接信息db
     *
     * @return DbInfo 数据库连接信息db
     */
    private DbInfo getDbInfo() {
        // Only the first call copies the injected properties; later changes to those fields are
        // not picked up.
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
