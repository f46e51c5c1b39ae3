/*
 * Looks up reproductive records by visit card number or ID card number, records storage renewals
 * and payments, and forwards renewal push messages to an HTTP endpoint. insertInformation and
 * savePayment both fetch an ID keyed by today's date, move the expiry date of matching rows
 * through updateTime, then insert one renewal row. Each runs in one transaction on
 * ccrmdbTransactionManager. compareTime folds the payment dates down to the latest one.
 */
package com.df.sic.task.third.ccrm.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.common.util.date.LocalDateUtils;
import com.df.sic.task.third.ccrm.domain.dao.ccrm.CCRMReproductiveMapper;
import com.df.sic.task.third.ccrm.domain.entity.RenewalEntity;
import com.df.sic.task.third.ccrm.domain.entity.ReproductiveEntity;
import com.df.sic.task.third.ccrm.domain.entity.req.EmbryoRenewalPushMessageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.FreezingReq;
import com.df.sic.task.third.ccrm.domain.entity.req.RenewalVo;
import com.df.sic.task.third.ccrm.service.ReproductiveService;
import com.df.sic.task.third.ccrm.utils.HttpUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class ReproductiveServiceImpl implements ReproductiveService {
    private static final Logger log = LoggerFactory.getLogger(ReproductiveServiceImpl.class);
    /**
     * Falls back to the built-in address when the property is not configured.
     */
    @Value("${dfinfo.renewal.notifyUrl:http://203.0.113.10:56100/gtw/szs-manage/com/msgCall}")
    private String renewalNotifyUrl;
    @Autowired
    private CCRMReproductiveMapper ccrmReproductiveMapper;

    @Override
    public List<ReproductiveEntity> selectAllInformation(String visitNumber, String idCardNumber) {
        // Rejects the call only when both values are blank; if either is present, the other may
        // still reach the mapper blank.
        if(StringUtils.isBlank(visitNumber) && StringUtils.isBlank(idCardNumber) ){
            throw new BusinessException("就诊卡号或身份证号不得同时为空！");
        }
        List<ReproductiveEntity> reproductiveEntityLists = ccrmReproductiveMapper.selectAllInformation(visitNumber,idCardNumber);
        return reproductiveEntityLists;
    }

    @Override
    @Transactional(transactionManager = "ccrmdbTransactionManager")
    public int insertInformation(RenewalEntity renewalEntity) {
        // The ID is looked up by today's date in yyyyMMdd form and only overrides the entity's own
        // ID when the mapper returns a non-blank value.
        String maxId = ccrmReproductiveMapper.getMaxId(DateUtils.format(new Date(),"yyyyMMdd"));
        if (StringUtils.isNotBlank(maxId)){
            renewalEntity.setID(maxId);
        }
        int updateNum=0;
        int insertNum=0;
        // Result codes: 2 when no row matched frzcod and regcod, 1 when both the update and the
        // insert changed rows, 0 when the insert changed nothing; returning 0 throws nothing, so
        // the expiry update still commits.
        updateNum = ccrmReproductiveMapper.updateTime(renewalEntity.getFrzcod(),renewalEntity.getREGCOD(),renewalEntity.getDUEDAT(),new Date());
        if(updateNum > 0 ){
            renewalEntity.setRECCOD(renewalEntity.getFrzcod());
            insertNum =ccrmReproductiveMapper.insertInformation(renewalEntity);
            if(insertNum > 0){
                return 1;
            }else {
                return 0;
            }
        }else {
            return 2;
        }
    }

    @Override
    public int updateTime(String frzcod, String regcod, String duedat) {
        return 0;
    }

    @Override
    @Transactional(transactionManager = "ccrmdbTransactionManager")
    public void savePayment(FreezingReq freezingReq) {
        List<RenewalVo> renewalVos = freezingReq.getData();
        if (CollectionUtils.isEmpty(renewalVos)) {
            throw new BusinessException("缴费信息不得为空");
        }
        // Sums the rows changed by each item's update; a total that differs from the item count,
        // such as 2 for 3 items, throws, and the unchecked exception rolls back the earlier
        // updates.
        int updateCount = 0;
        for (RenewalVo renewalVo: renewalVos) {
            int updateResult = ccrmReproductiveMapper.updateTime(renewalVo.getFrzcod(),renewalVo.getRegcod(),renewalVo.getOvedat(),new Date());
            updateCount += updateResult;
        }

        if (updateCount != renewalVos.size()) {
            throw new BusinessException("修改到期时间失败，请正确传入regcod和frzcod");
        }

        List<String> regcods = renewalVos.stream().map(RenewalVo::getRegcod).collect(Collectors.toList());
        List<String> frzcods = renewalVos.stream().map(RenewalVo::getFrzcod).collect(Collectors.toList());
        // The 1900-01-01 seed is older than any real due date, so with one item maxTime simply
        // becomes that item's ovedat.
        String maxTime = "1900-01-01";
        for (RenewalVo item : renewalVos) {
            // 取到期日期最大的一个
            maxTime = compareTime(maxTime, item.getOvedat());
        }
        // One row stands for the whole batch: fields come from the first item, both dates take the
        // latest ovedat, and the codes are comma-joined, so frzcods A and B become "A,B".
        RenewalEntity renewalEntity = new RenewalEntity(renewalVos.get(0));
        renewalEntity.setOVEDAT(maxTime);
        renewalEntity.setDUEDAT(maxTime);
        renewalEntity.setREGCOD(StrUtil.join(",",regcods));
        renewalEntity.setFrzcod(StrUtil.join(",",frzcods));
        renewalEntity.setRECCOD("");

        String maxId = ccrmReproductiveMapper.getMaxId(DateUtils.format(new Date(),"yyyyMMdd"));
        if (StringUtils.isNotBlank(maxId)){
            renewalEntity.setID(maxId);
        }
        int insertNum = ccrmReproductiveMapper.insertInformation(renewalEntity);
        // Throwing here also rolls back every expiry update made above.
        if(insertNum < 1){
            throw new BusinessException("保存缴费信息失败！");
        }
    }

    @Override
    public String processRenewalNotify(EmbryoRenewalPushMessageReq pushMessage) {
        // Success requires a response code of exactly 2000, and then the transId is returned; any
        // other code returns null.
        String response = HttpUtils.doPost(renewalNotifyUrl, JSON.toJSONString(pushMessage));
        try {
            JSONObject jsonObject = JSON.parseObject(response);
            Integer code = jsonObject.getInteger("code");
            if (2000 != code.intValue()) {
                log.error("续费信息通知失败^res:{}", response);
                return null;
            }
            return jsonObject.getString("transId");
        } catch (Exception e) {
            log.error("续费信息通知报错^res:{}, msg:{},err:{}", response, e.getMessage(), e.getStackTrace());
            return null;
        }
    }

    /**
     * 对比两个时间，返回最新的那一个
     * @param time
     * @param nextTime
     * @return
     */
    private String compareTime(String time, String nextTime) {
        LocalDate timeDate = LocalDateUtils.parseDate(time);

        LocalDate nextTimeDate = LocalDateUtils.parseDate(nextTime);

        // On equal dates the first argument is kept, so ties leave maxTime unchanged.
        return timeDate.isBefore(nextTimeDate) ? nextTime : time;
    }
}
