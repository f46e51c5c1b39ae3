/*
 * Pushes assisted-reproduction quality-control records to a remote reporting service, and queries
 * or deletes them there: base info, technique cycles, pregnancy outcomes and delivered babies.
 * Each upload reads the interface configuration, obtains a login token and stamps the payload with
 * the operator and organisation from that token plus the configured src. It then wraps the payload
 * in a CommonReq with an operation, remark and source tag, and sends it as JSON through the
 * uploader. Configured method entry 0 is the SOAP login, 1 the save call, 2 the query call and 3
 * the delete call, so the configured list needs at least four entries in that order. The token and
 * its expiry are cached in fields shared by all calls, and cycle uploads delete earlier detail
 * records of their source before saving the whole cycle.
 */
package com.df.sic.task.third.ccrm.service.v2.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.df.sic.common.exception.BusinessException;
import com.df.sic.common.util.date.DateUtils;
import com.df.sic.task.third.ccrm.service.v2.JiangSuQualityService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.JiangSuQualityControlDataUploader;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
import com.df.spi.hospital.api.common.domain.common.config.Method;
import com.df.spi.hospital.api.common.util.ServiceCallerUtil;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ARTIvfOrIcsi;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtAihOrAid;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtArhOrAidChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtFet;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtFetChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtFetIvfEtChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtIvfOrIcsiChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtPgdPgsChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtPgt;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtPgtBiopsieInfo;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtTechCycle;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.DeliveryBabyInfo;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.DeliveryBabyInfoChild;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.PregnancyOutcomeData;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ReproductiveInfo;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ReproductiveInfoReq;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm.CommonReq;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm.DataCycle;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm.TokenResponse;
import com.df.spi.hospital.domain.qualityControl.jiangsu.resp.ApiResponse;
import com.df.spi.hospital.domain.qualityControl.resp.CommonResponse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring creates one instance by default, so tokenInfo and expireTime below act as a single cache
 * for every caller of this service.
 */
@Service
public class JiangSuQualityServiceImpl implements JiangSuQualityService {

    private static final Logger log = LoggerFactory.getLogger(JiangSuQualityServiceImpl.class);
    /**
     * Not injected; getCommonQualityControlDataUploader creates it on first use, so it stays null
     * until the first request.
     */
    private JiangSuQualityControlDataUploader commonQualityControlDataUploader;
    @Value(("${hospital.code}"))
    private String hospitalCode;
    /**
     * Token from the last successful login, returned as-is until expireTime passes.
     */
    private TokenResponse tokenInfo = null;
    /**
     * Epoch milliseconds after which getToken logs in again; starting at 0 forces a login on the
     * first call.
     */
    private long expireTime = 0;

    @Autowired
    private InterfaceConfigUtil configUtil;

    /**
     * Written into the src field of every payload and nested entry before sending; empty when the
     * property is absent.
     */
    @Value(("${dfinfo.quality.uploader.src:}"))
    private String src;

    /**
     * Substituted for the {username} and {password} placeholders in the login template.
     */
    @Value(("${dfinfo.quality.uploader.username:}"))
    private String username;
    @Value(("${dfinfo.quality.uploader.password:}"))
    private String password;
    @Value(("${dfinfo.quality.uploader.secretKey:}"))
    private String secretKey;

    @Value(("${dfinfo.quality.uploader.orgCode:}"))
    private String orgCode;



    /**
     * 数据传递方法1：ReproductiveInfo对象
     */
    @Override
    public CommonResponse uploadQualityControlData(ReproductiveInfo info) {
        log.debug("推送辅助生殖信息^:{}", JSON.toJSONString(info));
        // The configuration is looked up on every call while the token is cached; if login fails
        // getToken throws BusinessException and nothing is sent.
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        // Operator name, ID card number and organisation name and code come from the login
        // response, so any values the caller set on info are overwritten.
        info.setInputDoctor(tokenInfo.getUserName());
        info.setSrc(src);
        info.setInputDoctorCode(tokenInfo.getUserIdcard());// 用户身份证
        // Input date is the current time as formatted by DateUtils.formatDateTime.
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputOrgan(tokenInfo.getInputOrganName());//机构名称
        info.setInputOrganCode(tokenInfo.getInputOrganCode());//机构编码
        CommonReq req = builderReq(info, "save", "辅助生殖基本信息", "artBase");
        // Entry 1 is the save endpoint; the uploader's response goes back to the caller unchanged.
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
    }

    /**
     * 当前技术周期信息
     */
    @Override
    public CommonResponse uploadArtAihOrAid(ArtAihOrAid info) {
        log.debug("推送技术周期信息ArtAihOrAid^:{}", JSON.toJSONString(info));
        // Earlier artTechAi records for this cycle id are deleted first; the boolean result is not
        // checked, so the save still runs after a non-200 delete. getArtTechDetail must be
        // non-null.
        deleteByTechType(info.getArtTechDetail().getTechCycleId(), "artTechAi");
        log.debug("保存技术周期^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setSrc(src);
        // The nested detail is serialised inside the same request, so it needs its own src.
        info.getArtTechDetail().setSrc(src);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputDoctorCode(tokenInfo.getUserIdcard());// 用户身份证
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        // The cycle is saved under artTechCycle with its detail nested; artTechAi is only named in
        // the preceding delete.
        CommonReq req = builderReq(info, "save", "技术周期", "artTechCycle");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * 当前技术AIH-AID明细
     */
    private CommonResponse saveArtAihOrAidChild(ArtArhOrAidChild info) {
        // Saves one AIH/AID detail on its own under artTechAi, the source uploadArtAihOrAid
        // deletes; unlike the public uploads it leaves the input date unset.
        log.debug("保存技术周期AIH-AID（江苏）^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setSrc(src);
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期AIH-AID（江苏）", "artTechAi");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期AIH-AID（江苏）^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * 当前技术周期信息
     */
    @Override
    public CommonResponse uploadArtIvfOrIcsi(ARTIvfOrIcsi info) {
        log.debug("推送技术周期信息uploadArtIvfOrIcsi^:{}", JSON.toJSONString(info));
        // Same delete-then-save order as uploadArtAihOrAid, with source artTechI.
        deleteByTechType(info.getArtTechDetail().getTechCycleId(), "artTechI");
        log.debug("保存技术周期uploadArtIvfOrIcsi^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.getArtTechDetail().setSrc(src);
        // Each embryo-transfer entry is serialised inside the detail, so each gets src; a null
        // list throws NullPointerException here, after the delete has already been sent.
        info.getArtTechDetail().getArtEmbryoTransList().forEach(item -> {
            item.setSrc(src);
        });
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期", "artTechCycle");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期uploadArtIvfOrIcsi^res:{}",commonResponse);
        return commonResponse;

    }

    /**
     * 当前技术IVF-ICSI明细（江苏）
     */
    private CommonResponse saveArtIvfOrIcsiChild(ArtIvfOrIcsiChild info) {
        // Saves one IVF/ICSI detail on its own under artTechI, and unlike the other single-detail
        // saves it sets the input date.
        log.debug("保存技术周期IVF-ICSI（江苏）^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期IVF-ICSI（江苏）", "artTechI");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期IVF-ICSI（江苏）^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * 当前技术周期信息
     */
    @Override
    public CommonResponse uploadArtFet(ArtFet info) {
        log.debug("推送技术周期信息uploadArtFet^:{}", JSON.toJSONString(info));
        // Deletes earlier artTechFet records for this cycle before the full cycle is saved under
        // artTechCycle.
        deleteByTechType(info.getArtTechDetail().getTechCycleId(), "artTechFet");
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setSrc(src);
        // The embryo-transfer list must be non-null; each entry gets src because it is sent nested
        // in the detail.
        info.getArtTechDetail().getArtEmbryoTransList().forEach(item->{
            item.setSrc(src);
        });
        info.getArtTechDetail().setSrc(src);
        CommonReq req = builderReq(info, "save", "技术周期", "artTechCycle");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期uploadArtFet^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * Same sequence for PGD/PGS cycles: delete artTechPg records for the cycle id, stamp the
     * biopsy entries and detail with src, then save under artTechCycle.
     */
    @Override
    public CommonResponse uploadArtPgdOrPgs(ArtPgt info) {
        log.debug("推送技术周期信息uploadArtPgdOrPgs^:{}", JSON.toJSONString(info));
        deleteByTechType(info.getArtTechDetail().getTechCycleId(), "artTechPg");
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setSrc(src);
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.getArtTechDetail().getArtPgtBiopsieList().forEach(item -> {
            item.setSrc(src);
        });
        info.getArtTechDetail().setSrc(src);
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期", "artTechCycle");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期uploadArtPgdOrPgs^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * Saves a pregnancy outcome under artGestationResult, the source deletePregnancy also uses.
     */
    @Override
    public CommonResponse uploadPregnancy(PregnancyOutcomeData info) {
        log.debug("保存妊娠结局信息^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputOrganCode(tokenInfo.getInputOrganCode());//机构编码
        CommonReq req = builderReq(info, "save", "妊娠结局", "artGestationResult");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存妊娠结局信息^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * Sends the delivery record and its babies as separate save requests, the parent first and
     * then one request per baby.
     */
    @Override
    public CommonResponse uploadDeliveryBaby(DeliveryBabyInfo info) {
        log.debug("保存妊娠结局信息^:{}", JSON.toJSONString(info));
        // The child list is detached and the field nulled so the parent JSON carries no babies;
        // the caller's object keeps the null list afterwards.
        List<DeliveryBabyInfoChild> artBabyDetailList = info.getArtBabyDetailList();
        info.setArtBabyDetailList(null);
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setSrc(src);
        info.setInputDate(DateUtils.formatDateTime(new Date()));
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "分娩婴儿信息", "artBabyInfo");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        // A non-200 parent response is returned at once and no baby detail is sent.
        if(commonResponse.getCode() != 200){
            log.error("保存分娩婴儿信息失败^res:{}",JSON.toJSONString(commonResponse));
            return  commonResponse;
        }
        // The detached list must be non-null here. The token is fetched again for each baby, so a
        // login repeats if the cached token expires mid-loop.
        for (DeliveryBabyInfoChild deliveryBabyInfoChild : artBabyDetailList) {
            tokenInfo = getToken(config);
            deliveryBabyInfoChild.setInputDoctor(tokenInfo.getUserName());
            deliveryBabyInfoChild.setInputDoctorCode(tokenInfo.getUserIdcard());
            deliveryBabyInfoChild.setInputOrgan(tokenInfo.getInputOrganName());
            deliveryBabyInfoChild.setSrc(src);
            deliveryBabyInfoChild.setInputOrganCode(tokenInfo.getInputOrganCode());
            req = builderReq(deliveryBabyInfoChild, "save", "分娩婴儿明细（江苏）", "artBabyDetail");
            CommonResponse childResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
            // The first rejected baby ends the loop and its response is returned; babies sent
            // before it stay saved. With three babies and the second rejected, the first is saved
            // and the third is never sent.
            if(childResponse.getCode() != 200){
                log.error("保存分娩婴儿明细失败^res:{}",JSON.toJSONString(childResponse));
                return childResponse;
            }
        }
        // On full success the parent's response is returned, not any child's.
        log.debug("保存妊娠结局信息^res:{}",commonResponse);
        return commonResponse;
    }


    /**
     * Sends each biopsy entry as its own save request under artEmbryoTrans; responses are
     * discarded, so the loop goes on past rejected items and reaches the final log line unless a
     * call throws.
     */
    private void saveArtPgtBiopsieInfoChild(List<ArtPgtBiopsieInfo> artPgtBiopsieList) {
        log.debug("保存3.1.8 技术周期PGT活检信息size:{}", artPgtBiopsieList.size());
        for (ArtPgtBiopsieInfo info : artPgtBiopsieList) {
            InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
            TokenResponse tokenInfo = getToken(config);
            info.setInputDoctor(tokenInfo.getUserName());
            info.setInputDoctorCode(tokenInfo.getUserIdcard());
            info.setSrc(src);
            info.setInputOrgan(tokenInfo.getInputOrganName());
            info.setInputOrganCode(tokenInfo.getInputOrganCode());
            CommonReq req = builderReq(info, "save", "技术周期FET-IVF-ET移植胚胎信息（江苏）", "artEmbryoTrans");
            getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        }
        log.debug("保存3.1.8 技术周期PGT活检信息^successful");
    }

    /**
     * Saves one PGD/PGS detail on its own under artTechPg, the source uploadArtPgdOrPgs deletes;
     * the input date is not set.
     */
    private CommonResponse saveArtPgdPgsChild(ArtPgdPgsChild info) {
        log.debug("保存技术周期PGD-PGS（江苏）^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期PGD-PGS（江苏）", "artTechPg");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期PGD-PGS（江苏）^res:{}",commonResponse);
        return commonResponse;
    }

    /**
     * Same per-item loop as saveArtPgtBiopsieInfoChild, for embryo-transfer entries under
     * artEmbryoTrans, with each response left uninspected.
     */
    private void saveArtFetIvfEtChild(List<ArtFetIvfEtChild> artEmbryoTransList) {
        log.debug("保存3.5技术周期信息size:{}", artEmbryoTransList.size());
        for (ArtFetIvfEtChild info : artEmbryoTransList) {
            InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
            TokenResponse tokenInfo = getToken(config);
            info.setInputDoctor(tokenInfo.getUserName());
            info.setInputDoctorCode(tokenInfo.getUserIdcard());
            info.setSrc(src);
            info.setInputOrgan(tokenInfo.getInputOrganName());
            info.setInputOrganCode(tokenInfo.getInputOrganCode());
            CommonReq req = builderReq(info, "save", "技术周期FET-IVF-ET移植胚胎信息（江苏）", "artEmbryoTrans");
            getCommonQualityControlDataUploader()
                    .doRequest(config.getMethod().get(1), tokenInfo.getToken(), JSON.toJSONString(req));
        }
        log.debug("保存3.5技术周期信息^successful");
    }
    /**
     * Saves one FET detail on its own under artTechFet; the input date is not set.
     */
    private CommonResponse saveArtFetChild(ArtFetChild info) {
        log.debug("保存技术周期FET（江苏）^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期FET（江苏）", "artTechFet");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期FET（江苏）^res:{}",commonResponse);
        return commonResponse;

    }

    /**
     * Saves a bare cycle record under artTechCycle, the source the public cycle uploads also use.
     */
    private CommonResponse saveArtTechCycle(ArtTechCycle info) {
        log.debug("保存技术周期^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        info.setInputDoctor(tokenInfo.getUserName());
        info.setInputDoctorCode(tokenInfo.getUserIdcard());
        info.setInputOrgan(tokenInfo.getInputOrganName());
        info.setSrc(src);
        info.setInputOrganCode(tokenInfo.getInputOrganCode());
        CommonReq req = builderReq(info, "save", "技术周期", "artTechCycle");
        CommonResponse commonResponse = getCommonQualityControlDataUploader().doRequest(config.getMethod().get(1),tokenInfo.getToken(), JSON.toJSONString(req));
        log.debug("保存技术周期^res:{}",commonResponse);
        return commonResponse;

    }

    /**
     * 根据周期ID删除指定来源的详细信息
     */
    private boolean deleteByTechType(String techType1, String source) {
        // Every caller here passes a cycle id as techType1; it goes into DataCycle together with
        // the literal "1".
        log.debug("根据周期ID删除信息^:{}", techType1);
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        // The remark is the same base-info text whatever the source; only the source argument
        // changes between callers.
        CommonReq req = builderReq(new DataCycle(techType1, "1"), "deleteByNo", "辅助生殖基本信息", source);
        // Entry 3 is the delete endpoint; the result is true only for code 200, and any other code
        // gives false.
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(3), tokenInfo.getToken(), JSON.toJSONString(req)).getCode() == 200;
    }

    @Override
    public CommonResponse getQualityControlData(ReproductiveInfoReq info) {
        // Queries through entry 2 with operate get and source artBase; the criteria object is sent
        // without operator stamping.
        log.debug("查询辅助生殖信息^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        CommonReq req = builderReq(info, "get", "辅助生殖基本信息", "artBase");
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(2), tokenInfo.getToken(), JSON.toJSONString(req));
    }

    @Override
    public CommonResponse deleteQualityControlData(ReproductiveInfoReq info) {
        // Uses operate delete on base records, while cycles, outcomes and babies are removed with
        // deleteByNo.
        log.debug("删除辅助生殖信息^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        CommonReq req = builderReq(info, "delete", "辅助生殖基本信息", "artBase");
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(3), tokenInfo.getToken(), JSON.toJSONString(req));
    }


    @Override
    public CommonResponse deleteDeliveryBaby(DataCycle info) {
        // The DataCycle is sent as the request data unchanged; artBabyInfo matches the parent save
        // in uploadDeliveryBaby.
        log.debug("删除分娩婴儿信息^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        CommonReq req = builderReq(info, "deleteByNo", "分娩婴儿信息", "artBabyInfo");
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(3), tokenInfo.getToken(), JSON.toJSONString(req));
    }

    @Override
    public CommonResponse deletePregnancy(DataCycle info) {
        // Same as deleteDeliveryBaby, for outcomes under artGestationResult.
        log.debug("删除妊娠结局信息^:{}", JSON.toJSONString(info));
        InterfaceConfig config = configUtil.getInterfaceConfig("JiangSuControlDataUploader");
        TokenResponse tokenInfo = getToken(config);
        CommonReq req = builderReq(info, "deleteByNo", "妊娠结局", "artGestationResult");
        return getCommonQualityControlDataUploader().doRequest(config.getMethod().get(3), tokenInfo.getToken(), JSON.toJSONString(req));
    }

    /**
     * 登录
     */
    private TokenResponse getToken(InterfaceConfig config) {
        // The cached token is reused while the clock is before expireTime.
        if (System.currentTimeMillis() < expireTime) {
            return tokenInfo;
        }
        // Entry 0 describes the SOAP login; its template gets the configured username and password
        // in place of the placeholders before the call.
        Method method = config.getMethod().get(0);
        String parameterTemplate = method.getParameterTemplate();
        parameterTemplate = parameterTemplate.replace("{username}", username);
        parameterTemplate = parameterTemplate.replace("{password}", password);
        String response = ServiceCallerUtil.dynamicCallWsSoap(method.getUrl(), method.getSoapAction(),
                method.getContentType(), method.getName(), parameterTemplate,
                method.getDataStartString(), method.getDataEndString());
        try{
            ApiResponse apiResponse = JSON.parseObject(response, ApiResponse.class);
            // Only a non-null response whose result is "success" counts; a null response text
            // parses to null and falls into the else branch.
            if(apiResponse!=null&&"success".equals(apiResponse.getResult())){
                // data must be a JSONObject, and any other type throws ClassCastException, which
                // the catch turns into BusinessException. Re-serialising it maps the fields onto
                // TokenResponse.
                JSONObject data = (JSONObject)apiResponse.getData();
                TokenResponse tokenResponse = JSON.parseObject(data.toJSONString(), TokenResponse.class);
                // The token is kept for 20 hours: 20 × 60 × 60 × 1000 = 72,000,000 ms, which fits
                // in an int, added to the current time.
                this.expireTime = System.currentTimeMillis() + 20 * 60 * 60 * 1000;
                tokenInfo = tokenResponse;
            } else {
                // This throw is caught just below, so every failure path logs once and ends in a
                // new BusinessException with the same message.
                throw new BusinessException("登录异常");
            }
        } catch (Exception e) {
            log.error("获取token失败^msg:{},err:{}",e.getMessage(),e.getStackTrace());
            throw new BusinessException("登录异常");
        }

        return tokenInfo;
    }

    /**
     * Wraps any payload with operate (save, get, delete or deleteByNo), a readable remark and a
     * source tag; the object is stored as-is and serialised later by the caller.
     */
    private CommonReq builderReq(Object info, String operate, String remark, String source) {
        CommonReq req = new CommonReq();
        req.setData(info);
        req.setOperate(operate);
        req.setRemark(remark);
        req.setSource(source);
        return req;
    }

    /**
     * Creates the uploader with new on the first call and returns that same instance afterwards.
     */
    private JiangSuQualityControlDataUploader getCommonQualityControlDataUploader() {
        if (commonQualityControlDataUploader == null) {
            commonQualityControlDataUploader = new JiangSuQualityControlDataUploader();
        }
        return commonQualityControlDataUploader;
    }
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }
    /**
     * Returns lowercase hex MD5 of the UTF-8 bytes: 16 digest bytes give 32 characters, and %02x
     * prints byte -1 as ff and 10 as 0a. Null comes back only when MD5 is unavailable, which
     * standard Java platforms must provide.
     */
    public static String md5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hashBytes = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte b : hashBytes) {
                hexString.append(String.format("%02x", b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Uses the standard Base64 alphabet with padding over UTF-8 bytes; for example "ab" becomes
     * "YWI=".
     */
    public static String encodeBase64(String input) {
        return Base64.getEncoder().encodeToString(input.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * With timestamp 1000 and nonce n, the MD5 is taken over secretKey + "1000" + n. The hash,
     * time, nonce and orgCode then go into a small JSON object that is Base64-encoded.
     */
    public static String generateSign(String secretKey, String orgCode) {
        long timestamp = getCurrentTimestamp();
        // The nonce is a random UUID with its four hyphens removed, leaving 32 hex characters.
        String nonce = UUID.randomUUID().toString().replace("-", "");

        String signString = secretKey + timestamp + nonce;
        String md5Sign = md5(signString);
        // Values are inserted by String.format without escaping, so orgCode must hold no quote or
        // backslash for the JSON to stay valid; time is written as a quoted decimal string.
        String signData = String.format("{\"sign\":\"%s\",\"time\":\"%d\",\"nonce\":\"%s\",\"orgCode\":\"%s\"}",
                md5Sign, timestamp, nonce, orgCode);
        return encodeBase64(signData);
    }
    public static void main(String[] args) {
        String secretKey = "<SECRET_KEY>";
        String orgCode = "<ORG_CODE>";
    }

}
