/*
 * Exposes HTTP endpoints for frozen-embryo storage records. The first endpoint is a paged lookup
 * by visit number or ID card number. Two payment endpoints check the credentials in the request
 * against configured keys, then save renewal data through ReproductiveService. A renewal
 * notification endpoint validates the pushed message before handing it to the same service. Both
 * payment endpoints log the request through toLogJson, so the credentials are left out of the log.
 * Only the notification handler catches exceptions; the other handlers let service exceptions
 * propagate.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import cn.hutool.core.collection.CollectionUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SimplePropertyPreFilter;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.df.sic.common.util.StringUtils;
import com.df.sic.task.third.ccrm.domain.entity.RenewalEntity;
import com.df.sic.task.third.ccrm.domain.entity.ReproductiveEntity;
import com.df.sic.task.third.ccrm.domain.entity.req.EmbryoRenewalPushMessageReq;
import com.df.sic.task.third.ccrm.domain.entity.req.FreezingReq;
import com.df.sic.task.third.ccrm.domain.entity.req.RenewalVo;
import com.df.sic.task.third.ccrm.service.ReproductiveService;
import com.df.sic.task.third.ccrm.utils.PageBean;
import com.df.spi.hospital.api.common.domain.common.ApiResponse;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1")
public class ReproductiveController {
    private static final Logger logger = LoggerFactory.getLogger(ReproductiveController.class);

    @Autowired
    private ReproductiveService reproductiveService;

    /**
     * Expected caller credentials, read from configuration. Both payment endpoints compare the
     * apiKey and secretKey in the request body against these two values.
     */
    @Value("${hospital.apiKey}")
    protected String apiKey;

    @Value("${hospital.secretKey}")
    protected String secretKey;


    /**
     * Loads every matching record first, then pages the list in memory with PageBean. Both filters
     * are optional. An empty or null result skips paging and returns a no-content response.
     */
    @PostMapping("/frozenList")
    public ApiResponse<List<ReproductiveEntity>> FrozenItems(@RequestParam(value = "visitnumber", required = false) String visitnumber,
                                                             @RequestParam(value = "idCardNumber", required = false) String idCardNumber, int size, int page) {
        List<ReproductiveEntity> reproductiveEntity = reproductiveService.selectAllInformation(visitnumber, idCardNumber);
        if (CollectionUtils.isNotEmpty(reproductiveEntity)) {
            PageBean<ReproductiveEntity> bean = new PageBean<>();
            // 分页
            reproductiveEntity = bean.queryPager(page, size, reproductiveEntity);
            // 返回成功响应
            return ApiResponse.success(reproductiveEntity);
        }
        // 返回无数据响应
        return ApiResponse.noContent("无数据");
    }

    /**
     * Saves each RenewalVo in the body as its own RenewalEntity, with one service call per record.
     * An empty or absent data list skips the loop and still answers success.
     */
    @PostMapping("Payment")
    public ApiResponse<String> Payment(@RequestBody FreezingReq freezingReq) {
        logger.info("调用存储履历信息接口入参： " + toLogJson(freezingReq));

        // 验证apiKey与secretKey是否正确
        String getApiKey = freezingReq.getApiKey();
        String getSecretKey = freezingReq.getSecretKey();
        // The configured key is the receiver of equals, so a missing key in the request fails the
        // comparison instead of throwing. Either mismatch rejects the request before any data is
        // touched.
        if (!this.apiKey.equals(getApiKey) || !this.secretKey.equals(getSecretKey)) {
            return ApiResponse.validateFailed("验证失败，请正确输入apiKey和secretKey");
        }

        List<RenewalVo> data = freezingReq.getData();
        // 保存续费信息（可能存在多个记录，遍历保存）
        if (CollectionUtil.isNotEmpty(data)) {
            for (RenewalVo renewalVo : data) {
                int insertCode = reproductiveService.insertInformation(new RenewalEntity(renewalVo));
                // The loop stops at the first insert that returns 2 and reports failure; this
                // method does not undo earlier inserts. Example: with three records where the
                // second returns 2, the first is already saved, the third is never attempted, and
                // the caller gets the failure text.
                if (insertCode == 2) {
                    logger.info("可能是根据入参中的Regcod未找到: " + renewalVo.getRegcod() + " 履历信息");
                    return ApiResponse.failed("修改到期时间失败，请正确传入regcod和frzcod");
                }
            }
        }

        // 返回成功响应
        return ApiResponse.success("缴费成功");
    }

    /**
     * 接收存储履历信息的POST请求参数，处理相关业务逻辑
     *
     * @param freezingReq 包含履历信息的请求对象
     * @return ApiResponse 表示处理结果的响应对象
     */
    @PostMapping("/Payment2")
    public ApiResponse<String> Payment2(@RequestBody FreezingReq freezingReq) {
        // Unlike Payment, the whole request goes to the service in one call and no return code is
        // checked. Success is reported whenever savePayment returns without throwing.
        logger.info("调用存储履历信息接口入参： " + toLogJson(freezingReq));

        // 验证apiKey与secretKey是否正确
        String getApiKey = freezingReq.getApiKey();
        String getSecretKey = freezingReq.getSecretKey();
        if (!this.apiKey.equals(getApiKey) || !this.secretKey.equals(getSecretKey)) {
            return ApiResponse.validateFailed("验证失败，请正确输入apiKey和secretKey");
        }

        // 调用服务保存缴费信息
        reproductiveService.savePayment(freezingReq);

        // 返回处理成功的响应
        return ApiResponse.success("缴费成功");
    }

    /**
     * 处理冻胚续费信息推送
     * 该接口用于接收冻胚续费信息通知
     *
     * @param pushMessage 冻胚续费信息推送消息参数
     * @return 返回处理结果，成功或失败
     */
    @PostMapping("/renewal/notify")
    public ApiResponse<String> handleRenewalNotification(
            @RequestBody EmbryoRenewalPushMessageReq pushMessage) {

        // 记录接收到的推送消息日志
        logger.info("接收到冻胚续费推送信息：{}", JSON.toJSONString(pushMessage));

        // 验证消息基本信息
        if (pushMessage.getMsgType() == null || pushMessage.getMsgType() != 99) {
            // The null check runs first, so comparing the boxed type with 99 cannot throw on a
            // message that has no type.
            return ApiResponse.validateFailed("无效的消息类型，预期为冻胚续费推送(99)");
        }

        // 验证患者ID
        if (StringUtils.isEmpty(pushMessage.getPatId())) {
            return ApiResponse.validateFailed("患者ID不能为空");
        }

        // 验证消息内容
        if (pushMessage.getMsgJson() == null) {
            return ApiResponse.validateFailed("消息内容不能为空");
        }

        // 验证消息内容中的必要字段
        EmbryoRenewalPushMessageReq.MsgJson msgJson = pushMessage.getMsgJson();
        // All six fields must be present. The strings are checked with StringUtils.isEmpty, but
        // the two counts only for null, so a tube or piece count of zero passes here.
        if (StringUtils.isEmpty(msgJson.getWomanPatId()) ||
                StringUtils.isEmpty(msgJson.getWomanName()) ||
                StringUtils.isEmpty(msgJson.getExpirationDate()) ||
                StringUtils.isEmpty(msgJson.getEmbryoType()) ||
                msgJson.getTubeNum() == null ||
                msgJson.getPiecesNum() == null) {
            return ApiResponse.validateFailed("冻胚续费信息不完整");
        }

        // The service result becomes the success data. A null result is reported as a failure, and
        // any exception is logged with its stack trace while its message is returned to the
        // caller.
        try {
            // 处理冻胚续费通知
            String result = reproductiveService.processRenewalNotify(pushMessage);

            if (result != null) {
                return ApiResponse.success(result);
            } else {
                return ApiResponse.failed("冻胚续费信息处理失败");
            }
        } catch (Exception e) {
            logger.error("处理冻胚续费信息时发生异常", e);
            return ApiResponse.failed("处理冻胚续费信息时发生异常: " + e.getMessage());
        }
    }

    // 日志输出时不包含apiKey和secretKey
    private static String toLogJson(FreezingReq freezingReq) {
        // Serializes the request with a property filter that excludes apiKey and secretKey. The
        // logged JSON keeps the data fields but never the credentials.
        SimplePropertyPreFilter keyFilter = new SimplePropertyPreFilter();
        keyFilter.getExcludes().add("apiKey");
        keyFilter.getExcludes().add("secretKey");
        return JSON.toJSONString(freezingReq, keyFilter);
    }
}
