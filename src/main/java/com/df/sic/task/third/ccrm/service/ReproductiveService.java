package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.RenewalEntity;
import com.df.sic.task.third.ccrm.domain.entity.ReproductiveEntity;
import com.df.sic.task.third.ccrm.domain.entity.req.EmbryoRenewalPushMessageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.FreezingReq;

import java.util.List;

public interface ReproductiveService {
    /**
     * 查看是否已经支付
     * @param doctor51PatientId
     * @param hospitalCode
     * @return
     */
    List<ReproductiveEntity> selectAllInformation(String doctor51PatientId, String hospitalCode);
    /**
     * 增加续存信息
     * @param renewalEntity
     * @return
     */
    int insertInformation(RenewalEntity renewalEntity);

    /**
     * 修改续存信息
     * @param requestNo
     * @param effectTime
     * @param expireTime
     * @return
     */
    int updateTime(String requestNo, String effectTime, String expireTime);

    /**
     * 冷冻胚胎续存申请记录表保存
     * @param freezingReq
     */
    void savePayment(FreezingReq freezingReq);

    /**
     * 冷冻结果推送
     * @param req
     * @return
     */
    String processRenewalNotify(EmbryoRenewalPushMessageReq req);
}
