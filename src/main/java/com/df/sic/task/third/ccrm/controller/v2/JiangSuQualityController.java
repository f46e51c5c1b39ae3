/*
 * Exposes HTTP endpoints under /v2/js/quality/uploader and hands each request unchanged to
 * JiangSuQualityService, returning its CommonResponse as the response body. Uploads are POST calls
 * whose JSON body is bound by @RequestBody. The query and delete calls on /reproductive and the
 * two /delete endpoints have no @RequestBody, so their argument objects are filled from request
 * parameters instead. The controller holds no state besides the injected service, so it puts no
 * order on its calls.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import com.df.sic.task.third.ccrm.service.v2.JiangSuQualityService;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ARTIvfOrIcsi;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtAihOrAid;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtFet;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ArtPgt;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.DeliveryBabyInfo;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.PregnancyOutcomeData;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ReproductiveInfo;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.ReproductiveInfoReq;
import com.df.spi.hospital.domain.qualityControl.jiangsu.req.comm.DataCycle;
import com.df.spi.hospital.domain.qualityControl.resp.CommonResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 江苏质控数据上传
 */
@Api(tags = "江苏省质控数据上传")
@RestController
@RequestMapping("/v2/js/quality/uploader")
public class JiangSuQualityController {

    private static final Logger log = LoggerFactory.getLogger(JiangSuQualityController.class);

    /**
     * Field-injected by Spring; every endpoint delegates to this one service, so any validation,
     * mapping or error handling for these calls happens there and not in this controller.
     */
    @Autowired
    private JiangSuQualityService jiangSuQualityService;



    /**
     * POST, GET and DELETE on /reproductive share one path, and Spring picks the handler by HTTP
     * method, so changing the verb on one of them can clash with or reroute another.
     */
    @ApiOperation("推送辅助生殖基本信息")
    @PostMapping("/reproductive")
    public CommonResponse uploadQualityControlData(@RequestBody ReproductiveInfo info) {
        return jiangSuQualityService.uploadQualityControlData(info);
    }




    /**
     * The four technical-cycle uploads differ only in path and body type, and the path alone
     * decides which class the JSON is bound to and which service method receives it.
     */
    @ApiOperation("推送技术周期数据 ART技术分类 选择 AIH 或 AID")
    @PostMapping("/addCycle/iui")
    public CommonResponse uploadArtAihOrAid(@RequestBody ArtAihOrAid info) {
        return jiangSuQualityService.uploadArtAihOrAid(info);
    }

    @ApiOperation("推送技术周期数据 Fet")
    @PostMapping("/addCycle/fet")
    public CommonResponse uploadArtFet(@RequestBody ArtFet info) {
        return jiangSuQualityService.uploadArtFet(info);
    }
    @ApiOperation("推送技术周期数据 IVF或ICSI")
    @PostMapping("/addCycle/ivf")
    public CommonResponse uploadArtIvfOrIcsi(@RequestBody ARTIvfOrIcsi info) {
        return jiangSuQualityService.uploadArtIvfOrIcsi(info);
    }

    @ApiOperation("推送技术周期数据 PGD-PGS")
    @PostMapping("/addCycle/pgt")
    public CommonResponse uploadArtPgdOrPgs(@RequestBody ArtPgt info) {
        return jiangSuQualityService.uploadArtPgdOrPgs(info);
    }

    @ApiOperation("推送妊娠结局")
    @PostMapping("/addCycle/pregnancy")
    public CommonResponse uploadPregnancy(@RequestBody PregnancyOutcomeData info) {
        return jiangSuQualityService.uploadPregnancy(info);
    }

    @ApiOperation("分娩婴儿")
    @PostMapping("/addCycle/baby")
    public CommonResponse uploadDeliveryBaby(@RequestBody DeliveryBabyInfo info) {
        return jiangSuQualityService.uploadDeliveryBaby(info);
    }
    @ApiOperation("查询辅助生殖基本信息")
    @GetMapping("/reproductive")
    public CommonResponse getQualityControlData(ReproductiveInfoReq info) {
        return jiangSuQualityService.getQualityControlData(info);
    }

    @ApiOperation("删除辅助生殖基本信息")
    @DeleteMapping("/reproductive")
    public CommonResponse deleteQualityControlData(ReproductiveInfoReq info) {
        return jiangSuQualityService.deleteQualityControlData(info);
    }



    /**
     * DataCycle is bound from query parameters, as in the query and delete calls above; the
     * pregnancy delete below reuses the same type.
     */
    @ApiOperation("删除分娩婴儿信息")
    @DeleteMapping("/delete/baby")
    public CommonResponse deleteDeliveryBaby(DataCycle info) {
        return jiangSuQualityService.deleteDeliveryBaby(info);
    }

    @ApiOperation("删除妊娠结局信息")
    @DeleteMapping("/delete/pregnancy")
    public CommonResponse deletePregnancy(DataCycle info) {
        return jiangSuQualityService.deletePregnancy(info);
    }
}
