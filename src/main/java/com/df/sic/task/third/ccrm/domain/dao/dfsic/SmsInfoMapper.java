/*
 * MyBatis-Plus mapper over the sms_info table. BaseMapper supplies generic CRUD, and the extra
 * methods add lookups by mobile, send code and type, plus two updates done inside SQL. The error
 * counter is raised per row in the database. The status change works as a compare-and-set: it only
 * touches rows still in the expected rsflag, and it clears the error count and error status
 * together.
 */
package com.df.sic.task.third.ccrm.domain.dao.dfsic;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.df.sic.task.third.ccrm.domain.entity.req.SmsInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsinfoResp;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Repository;

@Repository
public interface SmsInfoMapper extends BaseMapper<SmsInfo> {

    /**
     * Adding one inside the SQL lets concurrent failures each add one without a read-modify-write
     * race in Java.
     */
    @Update("update sms_info set error_times = error_times + 1 where id = #{dbID}")
    void incrErrorTimes(Long id);

    List<SmsinfoResp> queryAll(SmsInfoReq req);

    List<SmsinfoResp> query(SmsInfoReq req);

    List<SmsInfo> selectMobile(String mobile);

    List<SmsInfo> selectSendCode(String sendcode);

    List<SmsInfo> selectSmsTypeSys(String smstypesys);

    List<SmsInfo> selectCream(String sendcode);

    /**
     * 尝试更新短信状态
     *
     * @param newRsFlag   新状态
     * @param afterRsFlag 更新前任务状态
     * @param smsCode     短信代码
     * @return  更新记录条数
     */
    @Update("update sms_info set rsflag = #{newRsflag}, error_times = 0, error_status = '' where rsflag = #{afterRsflag} and sms_code= #{smsCode}")
    int tryUpdateRsFlag(@Param("newRsflag") String newRsFlag, @Param("afterRsflag") String afterRsFlag, @Param("smsCode") String smsCode);

    int selectBySendCode(@Param("sendCode") String sendCode);
}
