/*
 * Stores outgoing SMS requests and tracks each one through sending. save turns one request into
 * one row per mobile. It validates the request with a hospital-specific processor found by
 * reflection, stores the rows plus optional extension rows, and queues them through
 * SmsReqMsgProcesser: one message per row, or one merged message when hospitalCode equals HAFY. A
 * row's rsflag moves from NOT to PROCESS through tryProcess, then to SUCCESS or FAIL through
 * updateResult; selectErrorSmsList lists NOT and FAIL rows whose errorTimes is still below 4.
 * update and delete refuse rows that were sent or are in progress, and they also remove the
 * matching entry from SmsInfoTask.SMS_3_QUEUE.
 */
package com.df.sic.task.third.ccrm.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.text.StrBuilder;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.df.sic.common.domain.common.ResultCode;
import com.df.sic.common.exception.ApiException;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SmsExtInfoMapper;
import com.df.sic.task.third.ccrm.domain.dao.dfsic.SmsInfoMapper;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsContentDto;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsExtInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsInfoDTO;
import com.df.sic.task.third.ccrm.domain.entity.dto.SmsQueueMessageDTO;
import com.df.sic.task.third.ccrm.domain.entity.req.SmsInfoReq;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoListResponse;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsInfoResponse;
import com.df.sic.task.third.ccrm.domain.entity.response.SmsinfoResp;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsExtInfo;
import com.df.sic.task.third.ccrm.domain.entity.sms.SmsInfo;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseResult;
import com.df.sic.task.third.ccrm.enums.SmsInfoResponseStatus;
import com.df.sic.task.third.ccrm.enums.SmsInfoRsflag;
import com.df.sic.task.third.ccrm.enums.SmsInfoSendType;
import com.df.sic.task.third.ccrm.enums.SmsInfoType;
import com.df.sic.task.third.ccrm.queueprocess.reqmsgprocesser.impl.SmsReqMsgProcesser;
import com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.AbstractSmsMsgProcesser;
import com.df.sic.task.third.ccrm.service.SmsInfoService;
import com.df.sic.task.third.ccrm.task.SmsInfoTask;
import com.df.sic.task.third.ccrm.utils.CreateIdByUUID;
import com.df.sic.task.third.ccrm.utils.SmsCodeUtils;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SmsInfoServiceImpl implements SmsInfoService {
    /**
     * Hospital code compared against hospitalCode in save; on a match all rows of a request go out
     * as one merged queue message instead of one message per row.
     */
    private static final String HAFY = "100013";
    private static final Logger logger = LoggerFactory.getLogger(SmsInfoServiceImpl.class);


    @Autowired
    private SmsInfoMapper smsInfoMapper;

    /**
     * Producer used by every sendToMq overload; this is a separate type from the hospital-specific
     * validation processor that getProcesser returns.
     */
    @Autowired
    private SmsReqMsgProcesser processer;

    @Autowired
    private SmsExtInfoMapper smsExtInfoMapper;

    /**
     * Picks the smsCode generator in generateSmsCode; when the property is absent the value is
     * DEFAULT, which falls to the UUID-based branch.
     */
    @Value("${dfinfo.sms.smsCodeStrategy:DEFAULT}")
    private String smsCodeStrategy;

    /**
     * Cache filled on the first getProcesser call; it stays null until then, so code should go
     * through getProcesser rather than read this field.
     */
    private AbstractSmsMsgProcesser abstractSmsMsgProcesser;

    /**
     * Required property with no default; it selects the processor class in getProcesser and the
     * merged-message path in save.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    @Autowired
    private ApplicationContext context;


    /**
     * Runs in one transaction, so an exception from buildAndVerifyEntry or from an insert rolls
     * back every row already inserted for this request.
     */
    @Override
    @Transactional
    public String save(SmsInfoDTO smsInfoDto) {
        logger.info("保存短信信息^smsInfoDto:{}", JSON.toJSONString(smsInfoDto));
        // 短信发送前校验
        AbstractSmsMsgProcesser processer = getProcesser(hospitalCode);
        // The result is kept rather than acted on at once, because rows are stored even when
        // validation fails, so the failed request stays on record.
        boolean valid = processer.validSmsInfo(smsInfoDto);
        // 每个手机号生成一条短信记录
        List<SmsInfo> smsInfos = this.buildAndVerifyEntry(smsInfoDto,processer);
        // 向ext表加入额外参数信息
        SmsExtInfo smsExtInfo = new SmsExtInfo();
        // Rows come back with the same sendCode and distinct smsCodes; inserting fills in each
        // row's generated id, which the extension row and the queue message both need.
        for (SmsInfo smsInfo : smsInfos) {
            if(!valid){
                // 校验失败后，仅保存到db库，不投递队列
                smsInfo.setErrorStatus(SmsInfoResponseStatus.VALID_FAIL.getValue());
                // 短信接收状态: 校验失败
                smsInfo.setRsflag(SmsInfoRsflag.VALID_FAILED.getValue());
            }
            // On validation failure the row is stored with errorStatus VALID_FAIL and rsflag
            // VALID_FAILED; update can later move such a row back to NOT.
            smsInfoMapper.insert(smsInfo);
            //sms扩展信息
            SmsExtInfoDTO smsExtInfoDTO = smsInfoDto.getSmsExtInfoDTO();
            if (smsExtInfoDTO != null) {
                // One SmsExtInfo object is reused for every row; properties are copied again each
                // time and smsInfoId is pointed at the current row before insert.
                BeanUtils.copyProperties(smsExtInfoDTO, smsExtInfo);
                smsExtInfo.setSmsInfoId(smsInfo.getId());
                // 每个号码一行: 不沿用上一行插入后回填的 id
                smsExtInfo.setId(null);
                smsExtInfoMapper.insert(smsExtInfo);
            }
        }

        // Invalid requests return null after their rows are stored, and nothing is queued; callers
        // must treat null as a validation failure.
        if(!valid){
            logger.error("短信发送前校验失败^患者信息校验失败");
            return null;
        }

        // For the HAFY hospital the list overload merges all mobiles into one message whose dbId
        // is null, which updateResult reads as a batch.
        if (HAFY.equals(hospitalCode)) {
            // 投递队列
            this.sendToMq(smsInfos, smsExtInfo);
        } else {
            // 投递队列
            for (SmsInfo smsInfo : smsInfos) {
                this.sendToMq(smsInfo, smsExtInfo);
            }
        }

        // The sendCode is shared by every row of this request; buildAndVerifyEntry generated it if
        // the caller left it empty.
        return smsInfoDto.getSendCode();
    }

    //异步发送，单独提供发送接口
    @Override
    public void sendToMq(SmsInfo smsInfo, SmsExtInfo smsExtInfo) {

        // Builds a single-row message: dbId is the row's id as a string, which updateResult later
        // uses to update that one row. The row must already be inserted, because a null id would
        // fail at toString.
        SmsQueueMessageDTO dto = new SmsQueueMessageDTO();
        // copyProperties copies matching fields by name first, and the explicit setters that
        // follow then set each queue field from the row.
        BeanUtils.copyProperties(smsInfo, dto);
        dto.setDbId(smsInfo.getId().toString());
        dto.setContent(smsInfo.getContent());
        dto.setMobile(smsInfo.getMobile());
        dto.setContent(smsInfo.getContent());
        dto.setSendPriority(smsInfo.getSendPriority());
        // mobileContentList is filled with the plain content string, the same value as content.
        dto.setMobileContentList(smsInfo.getContent());
        dto.setSmsType(smsInfo.getSmsType());
        dto.setRstime(smsInfo.getRstime());
        dto.setSmsCode(smsInfo.getSmsCode());
        dto.setIdCard(smsInfo.getIdCard());
        dto.setSmsExtInfo(smsExtInfo);
        dto.setTemplateParams(smsInfo.getTemplateParams());
        dto.setTemplateId(smsInfo.getTemplateId());
        dto.setSendTarget(smsInfo.getSendTarget());
        processer.putDataToMq(Arrays.asList(dto));
    }


    //异步发送，多个手机号合并为一条队列消息
    public void sendToMq(List<SmsInfo> smsInfos, SmsExtInfo smsExtInfo) {
        // An empty or null list queues nothing.
        if (CollectionUtil.isEmpty(smsInfos)) {
            return;
        }
        // All shared fields such as content, template, priority and rstime come from the first
        // row; the merged path assumes every row of one request carries the same content.
        SmsInfo smsInfo = smsInfos.get(0);
        // Maps each mobile to its row id. A duplicate mobile keeps the first id, e.g. rows (A→1,
        // A→2, B→3) give {A=1, B=3}, so row 2 is never matched to a result.
        Map<String, Long> mobilesMap = smsInfos.stream().collect(Collectors.toMap(SmsInfo::getMobile, SmsInfo::getId, (first, second) -> first));
        // Comma-joined mobiles in the map's key order, which is hash order, not list order, e.g.
        // "B,A" is possible.
        String mobile = String.join(",", mobilesMap.keySet());
        SmsQueueMessageDTO dto = new SmsQueueMessageDTO();
        BeanUtils.copyProperties(smsInfo, dto);
        // A null dbId marks a batch message; updateResult then finds rows by mobile through
        // mobilesMap instead of by id.
        dto.setDbId(null);
        dto.setContent(smsInfo.getContent());
        dto.setMobile(mobile);
        dto.setContent(smsInfo.getContent());
        dto.setSendPriority(smsInfo.getSendPriority());
        dto.setMobileContentList(smsInfo.getContent());
        dto.setSmsType(smsInfo.getSmsType());
        dto.setRstime(smsInfo.getRstime());
        dto.setSmsCode(smsInfo.getSmsCode());
        dto.setIdCard(smsInfo.getIdCard());
        dto.setSmsExtInfo(smsExtInfo);
        dto.setTemplateParams(smsInfo.getTemplateParams());
        dto.setTemplateId(smsInfo.getTemplateId());
        dto.setMobilesMap(mobilesMap);
        processer.putDataToMq(Arrays.asList(dto));
    }

    /**
     * Queues a message built elsewhere, as is, with no database change.
     */
    @Override
    public void sendToMq(SmsQueueMessageDTO smsQueueMessageDTO) {
        processer.putDataToMq(Arrays.asList(smsQueueMessageDTO));
    }


    /**
     * All database changes here share one transaction; a failed return after tryUpdateRsFlag does
     * not throw, so any rsflag change made before that return is kept.
     */
    @Override
    @Transactional
    public ApiResponse update(String smsCode, SmsInfoDTO smsInfoDTO) {
        // Mobile and content are required because both are always written to the row below.
        if (StringUtils.isEmpty(smsInfoDTO.getMobile()) || StringUtils.isEmpty(smsInfoDTO.getContent())) {
            return ApiResponse.failed("手机号或发送内容不能为空");
        }
        AbstractSmsMsgProcesser processer = getProcesser(hospitalCode);
        boolean valid = processer.validSmsInfo(smsInfoDTO);
        if(!valid){
            logger.error("短信发送前校验失败^患者信息校验失败");
            return ApiResponse.failed("患者信息校验失败");
        }
        LambdaUpdateWrapper<SmsInfo> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(SmsInfo::getSmsCode, smsCode);
        // Finds the row by its per-mobile smsCode; the same wrapper is reused as the update
        // condition further down, so the update targets only that smsCode.
        SmsInfo smsInfo = smsInfoMapper.selectOne(updateWrapper);
        // Sent rows (SUCCESS) and unknown codes are refused; PROCESS rows are refused next because
        // a sender has already claimed them.
        if (smsInfo == null || SmsInfoRsflag.SUCCESS.getValue().equals(smsInfo.getRsflag())) {
            return ApiResponse.failed("修改数据已发送或不存在");
        }
        if (SmsInfoRsflag.PROCESS.getValue().equals(smsInfo.getRsflag())) {
            return ApiResponse.failed("数据正在处理中...");
        } else if (SmsInfoRsflag.FAIL.getValue().equals(smsInfo.getRsflag())
                ||SmsInfoRsflag.VALID_FAILED.getValue().equals(smsInfo.getRsflag())) {//单独处理失败或者验证失败类型的
            String newRsflag = SmsInfoRsflag.NOT.getValue();
            String oldRsFlag = SmsInfoRsflag.FAIL.getValue();
            if (SmsInfoRsflag.VALID_FAILED.getValue().equals(smsInfo.getRsflag())) {
                oldRsFlag = SmsInfoRsflag.VALID_FAILED.getValue();
            }
            // Compare-and-set from the exact old flag to NOT; zero rows means another worker
            // changed the flag after the read, so the edit is abandoned.
            int update = smsInfoMapper.tryUpdateRsFlag(newRsflag, oldRsFlag, smsCode);
            if (update == 0) {
                return ApiResponse.failed("修改失败");
            }
        }
        // Starts as an empty string rather than null, so the templateParams condition below is
        // always true and the column is overwritten even when no parameters are given.
        String templateParams = "";
        if (!CollectionUtil.isEmpty(smsInfoDTO.getParams())) {
            templateParams = JSONArray.toJSONString(smsInfoDTO.getParams());
        }
        if (smsInfoDTO.getParamMap() != null && smsInfoDTO.getParamMap().size() > 0) {
            // When paramMap is present, the processor's result takes over from params; a null
            // result keeps the params JSON or the empty string.
            String param = processer.executeParamMap(smsInfoDTO.getParamMap(), smsInfo);
            if (param != null) {
                templateParams = param;
            }
        }
        // Each conditional set skips its column when the new value is null, keeping the stored
        // value; content, mobile and templateParams are set every time.
        updateWrapper.set(SmsInfo::getContent, smsInfoDTO.getContent())
                .set(SmsInfo::getMobile,smsInfoDTO.getMobile())
                .set(smsInfoDTO.getPatcod()!=null, SmsInfo::getPatcod, smsInfoDTO.getPatcod())
                .set(smsInfoDTO.getPatnam()!=null, SmsInfo::getPatnam, smsInfoDTO.getPatnam())
                .set(smsInfoDTO.getCreman()!=null, SmsInfo::getCreman, smsInfoDTO.getCreman())
                .set(smsInfoDTO.getRsMedia()!=null, SmsInfo::getRsMedia, smsInfoDTO.getRsMedia())
                .set(smsInfoDTO.getIdCard()!=null, SmsInfo::getIdCard, smsInfoDTO.getIdCard())
                .set(smsInfoDTO.getRstime()!=null, SmsInfo::getRstime, smsInfoDTO.getRstime())
                .set(smsInfoDTO.getSendDuedateSys()!=null, SmsInfo::getSendDuedateSys, smsInfoDTO.getSendDuedateSys())
                .set(smsInfoDTO.getSmsTypeSys()!=null, SmsInfo::getSmsTypeSys, smsInfoDTO.getSmsTypeSys())
                .set(smsInfoDTO.getSendPrioritySys()!=null, SmsInfo::getSendPrioritySys, smsInfoDTO.getSendPrioritySys())
                .set(smsInfoDTO.getPBirthday()!=null, SmsInfo::getPBirthday, smsInfoDTO.getPBirthday())
                .set(smsInfoDTO.getSex()!=null, SmsInfo::getSex, smsInfoDTO.getSex())
                .set(CollectionUtil.isNotEmpty(smsInfoDTO.getClinicNumbers()), SmsInfo::getClinicNumber,
                        CollectionUtil.isNotEmpty(smsInfoDTO.getClinicNumbers()) ? String.join(",",smsInfoDTO.getClinicNumbers()) : null)
                .set(smsInfoDTO.getHospitalNumber()!=null, SmsInfo::getHospitalNumber, smsInfoDTO.getHospitalNumber())
                .set(smsInfoDTO.getTemplateId()!=null, SmsInfo::getTemplateId, smsInfoDTO.getTemplateId())
                .set(templateParams!=null, SmsInfo::getTemplateParams, templateParams)
                .set(smsInfoDTO.getRsFlagSys() != null, SmsInfo::getRsFlagSys, smsInfoDTO.getRsFlagSys());
        // Passing a null entity makes the wrapper's set clauses the only columns written.
        int update = smsInfoMapper.update(null, updateWrapper);
        if (update<1) {
            return ApiResponse.failed("修改数据已发送");
        }
        // Reloads the row so the queue message carries the merged values, including columns this
        // update left unchanged.
        smsInfo = smsInfoMapper.selectById(smsInfo.getId());
        SmsExtInfoDTO smsExtInfoDTO = smsInfoDTO.getSmsExtInfoDTO();
        SmsExtInfo smsExtInfo = new SmsExtInfo();
        // Without extension data the row is queued with an empty SmsExtInfo, and the extension row
        // is left as stored.
        if (smsExtInfoDTO != null) {
            LambdaUpdateWrapper<SmsExtInfo> extinfoUpdateWrapper = new LambdaUpdateWrapper<>();
            extinfoUpdateWrapper.eq(SmsExtInfo::getSmsInfoId, smsInfo.getId());
            BeanUtils.copyProperties(smsExtInfoDTO, smsExtInfo);
            smsExtInfoMapper.update(smsExtInfo, extinfoUpdateWrapper);
        }

        //确保队列中的数据被修改
        SmsQueueMessageDTO smsQueueMessageDTO = new SmsQueueMessageDTO();
        smsQueueMessageDTO.setSmsCode(smsInfo.getSmsCode());
        // The probe carries only smsCode, so removing the old entry depends on how
        // SmsQueueMessageDTO compares instances; this runs before the new message is queued.
        SmsInfoTask.SMS_3_QUEUE.remove(smsQueueMessageDTO);

        //修改后重新投递队列
        sendToMq(smsInfo, smsExtInfo);
        return ApiResponse.success(true);

    }

    /**
     * Deletes only while rsflag is NOT; rows that are in progress, sent or failed are kept, and
     * zero deleted rows is reported as a failure.
     */
    @Override
    @Transactional
    public ApiResponse delete(String smsCode) {
        logger.info("删除短信^smsCode:{}", smsCode);
        LambdaUpdateWrapper<SmsInfo> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.
                eq(SmsInfo::getSmsCode, smsCode).
                eq(SmsInfo::getRsflag, SmsInfoRsflag.NOT.getValue());
        int delete = smsInfoMapper.delete(updateWrapper);
        if (delete == 0) {
            return ApiResponse.failed("删除失败");
        }

        SmsQueueMessageDTO smsQueueMessageDTO = new SmsQueueMessageDTO();
        smsQueueMessageDTO.setSmsCode(smsCode);
        // Also drops any queued copy so a deleted row is not sent; the probe holds only smsCode,
        // as in update.
        SmsInfoTask.SMS_3_QUEUE.remove(smsQueueMessageDTO);

        return ApiResponse.success(null);
    }

    @Override
    public List<SmsinfoResp> query(SmsInfoReq smsInfoReq) {
        logger.info("查询短信发送^req:{}", smsInfoReq);

        // Pages are 1-based: page 1 with size 20 gives offset 0, and page 3 gives offset 40. The
        // result is written back into the request for the mapper to read.
        int start = (smsInfoReq.getPage() - 1) * smsInfoReq.getSize();
        smsInfoReq.setStart(start);
        if (smsInfoReq.getEndTime() != null) {
            // Adds 86,400,000 ms (one day) to the end time, so an end time at midnight becomes the
            // following midnight and the whole end day falls inside the range. This changes the
            // caller's request object.
            smsInfoReq.setEndTime(new Date(smsInfoReq.getEndTime().getTime() + (1000 * 60 * 60 * 24)));
        }

        //查询短信基础信息
        List<SmsinfoResp> smsinfoResps = smsInfoMapper.query(smsInfoReq);

        List<Long> ids = smsinfoResps.stream().map(s -> s.getId()).collect(Collectors.toList());

        //短信拓展信息
        if (CollectionUtil.isNotEmpty(ids)) {
            // Only run when the page has rows, so the mapper never gets an empty id list.
            List<SmsExtInfoDTO> smsExtInfoDTOS = smsExtInfoMapper.selectBySmsInfoIds(ids);

            // Each smsInfoId must appear at most once, because toMap without a merge function
            // throws IllegalStateException on a duplicate key; rows with no extension get null.
            Map<Long, SmsExtInfoDTO> smsExtInfoDTOMap = smsExtInfoDTOS.stream().collect(Collectors.toMap(SmsExtInfoDTO::getSmsInfoId, t -> t));
            smsinfoResps.forEach(smsinfoResp -> smsinfoResp.setSmsExtInfoDTO(smsExtInfoDTOMap.get(smsinfoResp.getId())));
        }

        return smsinfoResps;
    }

    @Override
    public int selectBySendCode(SmsInfoDTO smsInfoDTO) {
        // Passes the request's sendCode through and returns the mapper's int result unchanged.
        return smsInfoMapper.selectBySendCode(smsInfoDTO.getSendCode());
    }

    /**
     * Claims a row for sending: NOT or FAIL goes to PROCESS in one conditional update, so only the
     * caller whose update changes the row gets true. A row already in PROCESS or SUCCESS returns
     * false.
     */
    @Override
    @Transactional
    public boolean tryProcess(Long id) {
        LambdaUpdateWrapper<SmsInfo> wrapper = new LambdaUpdateWrapper<>();
        wrapper.in(SmsInfo::getRsflag, SmsInfoRsflag.NOT.getValue(), SmsInfoRsflag.FAIL.getValue()).
                eq(SmsInfo::getId, id);
        wrapper.set(SmsInfo::getRsflag, SmsInfoRsflag.PROCESS.getValue());
        int update = smsInfoMapper.update(null, wrapper);
        return update > 0;
    }

    @Override
    @Transactional
    public void updateResult(Long dbId, SmsInfoResponse response, HashMap<String, Long> mobilesMap) {// 单条短信不包含电话号码
        logger.info("更新短信发送结果^dbId:{}, response:{}, mobileMap:{}", dbId, response, JSON.toJSONString(mobilesMap));
        // dbId为空表示批量发送
        boolean isBatch = dbId == null;
        boolean result = false;
        // A null response or a non-success overall status skips straight to the last block, which
        // marks every affected row FAIL.
        if (response != null && SmsInfoResponseStatus.SUCCESS.getValue().equals(response.getStatus())) {
            List<SmsInfoListResponse> responseList = response.getList();
            String responseResult = null;
            List<Long> successDbId = new ArrayList<>();
            Map<SmsInfoListResponse, Long> failResponseMap = new HashMap<>();
            // Sorts batch results by mobile: e.g. map {A=1, B=2} with A succeeded and B failed
            // gives successDbId [1] and failResponseMap {B-entry=2}. A mobile missing from the map
            // yields a null id.
            if (isBatch && CollectionUtil.isNotEmpty(responseList)) {
                responseList.stream().forEach(smsInfoListResponse -> {
                    String returnResult = smsInfoListResponse.getResult();
                    if (SmsInfoResponseResult.SUCCESS.getValue().equals(returnResult)) {
                        successDbId.add(mobilesMap.get(smsInfoListResponse.getMobile()));
                    } else {
                        failResponseMap.put(smsInfoListResponse, mobilesMap.get(smsInfoListResponse.getMobile()));
                    }
                });
            } else if (CollectionUtil.isNotEmpty(responseList)) {
                // A single message uses the result of the last list entry only; an empty list
                // leaves responseResult null, which counts as failure.
                responseResult = responseList.get(responseList.size() - 1).getResult();
            }


            if (SmsInfoResponseResult.SUCCESS.getValue().equals(responseResult) || successDbId.size() > 0) {
                // 设置数据为当前处理的id
                LambdaUpdateWrapper<SmsInfo> wrapper = new LambdaUpdateWrapper<>();
                if (isBatch) {
                    wrapper.in(SmsInfo::getId, successDbId);
                } else {
                    wrapper.eq(SmsInfo::getId, dbId);
                }
                // Only rows still in PROCESS change, so a result arriving after the row was reset
                // or deleted does not overwrite it.
                wrapper.eq(SmsInfo::getRsflag, SmsInfoRsflag.PROCESS.getValue());
                // 对于部分成功部分失败，仅更新发送成功的数据
                wrapper.set(SmsInfo::getRsflag, SmsInfoRsflag.SUCCESS.getValue()).
                        set(SmsInfo::getErrorStatus, SmsInfoResponseStatus.SUCCESS.getValue()).
                        set(SmsInfo::getSuflag, "1").
                        set(SmsInfo::getErrorResult, null);
                // result is true when at least one row moved to SUCCESS.
                result = smsInfoMapper.update(null, wrapper) > 0;
            }
            // 批量部分成功时, 失败的号码也要记为失败
            if (isBatch || !result) {
                if (isBatch) {
                    for (Map.Entry<SmsInfoListResponse, Long> entry : failResponseMap.entrySet()) {
                        LambdaUpdateWrapper<SmsInfo> wrapper = new LambdaUpdateWrapper<>();
                        wrapper.eq(SmsInfo::getId, entry.getValue()).eq(SmsInfo::getRsflag, SmsInfoRsflag.PROCESS.getValue());
                        wrapper.set(SmsInfo::getRsflag, SmsInfoRsflag.FAIL.getValue()).
                                set(SmsInfo::getErrorStatus, response.getStatus()).
                                set(SmsInfo::getErrorResult, entry.getKey().getResult());
                        // Each failed mobile gets FAIL with the overall status and its own result
                        // code, and errorTimes is increased. result ends as the outcome of the
                        // last such update, so if that row was no longer in PROCESS the final
                        // block below also runs.
                        result = smsInfoMapper.update(null, wrapper) > 0;
                        smsInfoMapper.incrErrorTimes(entry.getValue());
                    }
                } else {
                    LambdaUpdateWrapper<SmsInfo> wrapper = new LambdaUpdateWrapper<>();
                    wrapper.eq(SmsInfo::getId, dbId).eq(SmsInfo::getRsflag, SmsInfoRsflag.PROCESS.getValue());
                    wrapper.set(SmsInfo::getRsflag, SmsInfoRsflag.FAIL.getValue()).
                            set(SmsInfo::getErrorStatus, response.getStatus()).
                            set(SmsInfo::getErrorResult, responseResult);
                    result = smsInfoMapper.update(null, wrapper) > 0;
                    // For a single message, errorTimes is increased even when the FAIL update
                    // matched no row.
                    smsInfoMapper.incrErrorTimes(dbId);
                }
            }
        }

        // 将数据统一为失败，更新失败次数
        if (response == null || !result) {
            LambdaUpdateWrapper<SmsInfo> updateWrapper = new LambdaUpdateWrapper<>();
            List<Long> dbIdList = new ArrayList<>();
            if(mobilesMap!=null) {
                dbIdList = mobilesMap.values().stream().collect(Collectors.toList());
            }
            List<Long> dbIds = isBatch ? dbIdList:Arrays.asList(dbId);
            updateWrapper.in(SmsInfo::getId, dbIds).eq(SmsInfo::getRsflag, SmsInfoRsflag.PROCESS.getValue());
            updateWrapper.set(SmsInfo::getRsflag, SmsInfoRsflag.FAIL.getValue());
            // Without a response there is no status to store, so errorStatus keeps its previous
            // value.
            if (response != null) {
                updateWrapper.set(SmsInfo::getErrorStatus, response.getStatus());
            }
            smsInfoMapper.update(null, updateWrapper);
            if (isBatch) {
                // 将数据更新为失败后，更新失败次数
                mobilesMap.values().forEach(smsDbId -> {
                    smsInfoMapper.incrErrorTimes(smsDbId);
                });
            } else {
                smsInfoMapper.incrErrorTimes(dbId);
            }
        }
    }

    /**
     * Rows waiting or failed, with errorTimes 0 to 3, whose rstime is at most 360,000 ms (six
     * minutes) ahead of now. Once errorTimes reaches 4 a row is no longer listed. Earliest rstime
     * comes first, and among equal times higher priority comes first.
     */
    @Override
    public List<SmsInfo> selectErrorSmsList() {
        LambdaQueryWrapper<SmsInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.in(SmsInfo::getRsflag, SmsInfoRsflag.NOT.getValue(), SmsInfoRsflag.FAIL.getValue()).
                lt(SmsInfo::getErrorTimes, 4);
        queryWrapper.le(SmsInfo::getRstime, new Date(System.currentTimeMillis() + (1000 * 60 * 6)));
        queryWrapper.orderByAsc(SmsInfo::getRstime).orderByDesc(SmsInfo::getSendPriority);
        return smsInfoMapper.selectList(queryWrapper);
    }

    /**
     * Builds one SmsInfo as a template, then copies it once per mobile or per content entry. The
     * DTO's smsType, rstime and sendCode are filled in on the caller's object, which is how save
     * returns the sendCode.
     */
    private List<SmsInfo> buildAndVerifyEntry(SmsInfoDTO dto, AbstractSmsMsgProcesser processer) {
        // Defaults the type before verify, so a request without a type is checked as an immediate
        // send that needs a mobiles list.
        if (StringUtils.isEmpty(dto.getSmsType())) {
            dto.setSmsType(SmsInfoType.SEND.getValue());
        }
        this.verify(dto);
        List<SmsInfo> smsInfos = new ArrayList<>();
        SmsInfo smsInfo = new SmsInfo();
        if (dto.getRstime() == null) {
            dto.setRstime(new Date());
        }
        smsInfo.setSmsType(dto.getSmsType());
        smsInfo.setRsflag(SmsInfoRsflag.NOT.getValue());
        smsInfo.setSendDuedate(dto.getSendDuedate());
        // 优先级
        smsInfo.setSendPriority(dto.getSendPriority() == null ? 0 : dto.getSendPriority());
        // 取UUID作为发送用唯一标识
        if (StringUtils.isEmpty(dto.getSendCode())) {
            dto.setSendCode(CreateIdByUUID.createId());
        }
        smsInfo.setSendCode(dto.getSendCode());
        // 携带字段，透传
        smsInfo.setPatcod(dto.getPatcod());
        smsInfo.setPatnam(dto.getPatnam());
        smsInfo.setCreman(dto.getCreman());
        smsInfo.setRsMedia(dto.getRsMedia());
        smsInfo.setCreateTime(new Date());
        smsInfo.setIdCard(dto.getIdCard());
        smsInfo.setRstime(dto.getRstime());
        smsInfo.setSmsTypeSys(dto.getSmsTypeSys());
        smsInfo.setSendDuedateSys(dto.getSendDuedateSys());
        smsInfo.setSendPrioritySys(dto.getSendPrioritySys());
        smsInfo.setSuflag("0");
        smsInfo.setRsFlagSys(dto.getRsFlagSys());
        smsInfo.setTemplateId(dto.getTemplateId());
        smsInfo.setPBirthday(dto.getPBirthday());
        smsInfo.setSex(dto.getSex());
        smsInfo.setSendTarget(dto.getSendTarget());
        if (CollectionUtil.isNotEmpty(dto.getClinicNumbers())) {
            smsInfo.setClinicNumber(String.join(",", dto.getClinicNumbers()));
        }
        smsInfo.setHospitalNumber(dto.getHospitalNumber());
        //模板参数
        if (!CollectionUtil.isEmpty(dto.getParams())) {
            String templateParams = JSONArray.toJSONString(dto.getParams());
            smsInfo.setTemplateParams(templateParams);
        }
        if (dto.getParamMap() != null && dto.getParamMap().size() > 0) {
            String param = processer.executeParamMap(dto.getParamMap(), smsInfo);
            if (param != null) {
                smsInfo.setTemplateParams(param);
            }
        }
        // Template code is replaced in every copy below; each row gets its own smsCode, while all
        // rows share one sendCode.
        smsInfo.setSmsCode(this.generateSmsCode());
        if (StringUtils.isEmpty(dto.getSendType())) {
            smsInfo.setSendType(SmsInfoSendType.PERSON.getValue());
        } else {
            smsInfo.setSendType(dto.getSendType());
        }
        // 如果为立刻发送
        if (SmsInfoType.SEND.getValue().equals(dto.getSmsType())) {
            // 多个手机号发送同一内容
            smsInfo.setContent(dto.getContent());
            for (String mobile : dto.getMobiles()) {
                SmsInfo entity = new SmsInfo();
                BeanUtils.copyProperties(smsInfo, entity);
                entity.setMobile(mobile);
                entity.setSmsCode(this.generateSmsCode());
                smsInfos.add(entity);
            }
        } else {
            List<SmsContentDto> smsContentDtos = dto.getSmsContentDtos();
            for (SmsContentDto smsContentDto : smsContentDtos) {
                SmsInfo entity = new SmsInfo();
                BeanUtils.copyProperties(smsInfo, entity);
                entity.setMobile(smsContentDto.getMobile());
                entity.setContent(smsContentDto.getText());
                entity.setSmsCode(this.generateSmsCode());
                smsInfos.add(entity);
            }
        }
        return smsInfos;
    }

    /**
     * 根据医院生成短信流水号策略
     */
    private String generateSmsCode() {
        // Four strategy values map to SmsCodeUtils.generateNumber in two case groups; every other
        // value, including the DEFAULT fallback, uses the UUID-based id.
        switch (smsCodeStrategy) {
            case "H100017":
            case "H1000151":
                return SmsCodeUtils.generateNumber();
            case "H100063":
            case "H1000157":
                return SmsCodeUtils.generateNumber();
            default:
                return CreateIdByUUID.createId();
        }
    }

    /**
     * Joins entries as mobile#text, one per line ending in \r\n; an empty list gives an empty
     * string.
     */
    private String getContent(List<SmsContentDto> smsContentDtos) {
        StrBuilder sb = new StrBuilder();
        for (SmsContentDto smsContentDto : smsContentDtos) {
            sb.append(smsContentDto.getMobile()).append("#").append(smsContentDto.getText()).append("\r\n");
        }
        return sb.toString();
    }

    /**
     * Throws ApiException with VALIDATE_FAILED when an immediate send has no mobiles or a
     * point-to-point send has no content entries; any other type passes without a check.
     */
    private void verify(SmsInfoDTO smsInfoDto) {
        if (StringUtils.isEmpty(smsInfoDto.getSmsType()) || SmsInfoType.SEND.getValue().equals(smsInfoDto.getSmsType())) {
            List<String> mobiles = smsInfoDto.getMobiles();
            if (CollectionUtil.isEmpty(mobiles)) {
                throw new ApiException(ResultCode.VALIDATE_FAILED);
            }
        } else if (SmsInfoType.POINT_TO_POINT.getValue().equals(smsInfoDto.getSmsType())) {
            if (CollectionUtil.isEmpty(smsInfoDto.getSmsContentDtos())) {
                throw new ApiException(ResultCode.VALIDATE_FAILED);
            }
        }

    }

    /**
     * Resolves the processor once and caches it; later calls return the cached bean whatever code
     * they pass. Code 123 would look up the class impl.H123.H123SmsMsgProcesser and fetch its
     * Spring bean by type.
     */
    public AbstractSmsMsgProcesser getProcesser(String hospitalCode) {
        if (this.abstractSmsMsgProcesser == null) {
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl").
                        append(".H").append(hospitalCode).append(".H").append(hospitalCode).
                        append("SmsMsgProcesser");
                Class clazz = Class.forName(builder.toString());
                this.abstractSmsMsgProcesser = (AbstractSmsMsgProcesser) context.getBean(clazz);
                return this.abstractSmsMsgProcesser;
            } catch (ClassNotFoundException e) {
                logger.error(e.toString());
                try {
                    //加载公共的队列处理类
                    Class clazz = Class.forName("com.df.sic.task.third.ccrm.queueprocess.smsmsgprocesser.impl.CommonSmsMsgProcesser");
                    this.abstractSmsMsgProcesser = (AbstractSmsMsgProcesser) context.getBean(clazz);
                } catch (ClassNotFoundException e1) {
                    logger.error(e1.toString());
                }
            }
        }
        return this.abstractSmsMsgProcesser;

    }


}
