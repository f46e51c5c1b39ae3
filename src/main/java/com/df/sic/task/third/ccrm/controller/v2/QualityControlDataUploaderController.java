/*
 * Exposes HTTP endpoints under /v2/quality/uploader, one path per record kind, each with an add
 * and a delete that pass straight to QualityControlDataUploaderService and return its
 * CommonResponse. Adds are POST calls whose JSON body is a list, so one request can carry several
 * records of one kind, and an empty array reaches the service as an empty list. Deletes are GET
 * calls on the same path. Some take one named query parameter and wrap it as the uniqueId of a new
 * DeleteSpermRequest, while the rest bind DeleteSpermRequest directly from query parameters. Only
 * the archive and cycle adds log their payload.
 */
package com.df.sic.task.third.ccrm.controller.v2;

import com.alibaba.fastjson.JSON;
import com.df.sic.task.third.ccrm.service.v2.QualityControlDataUploaderService;
import com.df.spi.hospital.domain.qualityControl.req.AddABiopsyrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAChildbirthrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddACyclerecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAEjaculationrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAEresultrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAFreezerecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAInformationrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAInseminationrecord;
import com.df.spi.hospital.domain.qualityControl.req.AddAOvumrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAResultrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddASelfsemeninfoRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddASupplierinfoRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAThawrecordDetRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddAThawrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.AddATransplantrecordRequest;
import com.df.spi.hospital.domain.qualityControl.req.DeleteSpermRequest;
import com.df.spi.hospital.domain.qualityControl.resp.CommonResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 质控数据上传
 */
@Api(tags = "质控数据上传")
@RestController
@RequestMapping("/v2/quality/uploader")
public class QualityControlDataUploaderController {

    /**
     * Used only by the archive-information and cycle adds, which log the full request list
     * serialized as JSON with fastjson.
     */
    private static final Logger log = LoggerFactory.getLogger(QualityControlDataUploaderController.class);

    /**
     * Field-injected by Spring; all endpoints delegate to it, so any check on list contents or ids
     * is made in the service and not here.
     */
    @Autowired
    private QualityControlDataUploaderService qualityControlDataUploaderService;

    /**
     * Add and delete share this path and differ only by HTTP method, POST versus GET, and every
     * record kind in this class follows the same pattern; changing one verb can make two handlers
     * collide.
     */
    @ApiOperation("新增增解冻明细信息")
    @PostMapping("/thawrecordDet")
    public CommonResponse thawrecordDet(@RequestBody List<AddAThawrecordDetRequest> reqs) {
        return qualityControlDataUploaderService.thawrecordDet(reqs);
    }

    @ApiOperation("删除增解冻明细信息")
    @GetMapping("/thawrecordDet")
    public CommonResponse deleteThawrecordDet(@ApiParam("解冻明细ID") @RequestParam("thawdetid") String thawdetid) {
        // Only uniqueId is set, so every other field of the request object keeps its default value
        // when it reaches the service.
        DeleteSpermRequest req = new DeleteSpermRequest();
        req.setUniqueId(thawdetid);
        return qualityControlDataUploaderService.deleteThawrecordDet(req);
    }


    @ApiOperation("新增解冻信息")
    @PostMapping("/thawrecord")
    public CommonResponse thawrecord(@RequestBody List<AddAThawrecordRequest> reqs) {
        return qualityControlDataUploaderService.thawrecord(reqs);
    }

    /**
     * Unlike the thaw-detail delete, this binds DeleteSpermRequest from query parameters matching
     * its property names. For example, ?uniqueId=42 fills the same field that the wrapping
     * endpoints set, and a call with no parameters still reaches the service with nothing set.
     */
    @ApiOperation("删除解冻信息")
    @GetMapping("/thawrecord")
    public CommonResponse deleteThawrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteThawrecord(req);
    }


    @ApiOperation("新增自精保存信息")
    @PostMapping("/selfsemeninfo")
    public CommonResponse selfsemeninfo(@RequestBody List<AddASelfsemeninfoRequest> reqs) {
        return qualityControlDataUploaderService.selfsemeninfo(reqs);
    }

    /**
     * Here the query parameter idcard, documented as the donor candidate number, becomes the
     * uniqueId. Each wrapping delete uses its own parameter name, so a client must send the exact
     * name for each endpoint.
     */
    @ApiOperation("删除自精保存信息")
    @GetMapping("/selfsemeninfo")
    public CommonResponse deleteSelfsemeninfo(@ApiParam("供精候选人编号")  @RequestParam("idcard")String idcard) {
        DeleteSpermRequest req = new DeleteSpermRequest();
        req.setUniqueId(idcard);
        return qualityControlDataUploaderService.deleteSelfsemeninfo(req);
    }


    @ApiOperation("新增移植信息")
    @PostMapping("/transplantrecord")
    public CommonResponse transplantrecord(@RequestBody List<AddATransplantrecordRequest> reqs) {
        return qualityControlDataUploaderService.transplantrecord(reqs);
    }

    /**
     * Bound from query parameters like the thaw-record delete, so nothing here forces the caller
     * to send an identifier.
     */
    @ApiOperation("删除移植信息")
    @GetMapping("/transplantrecord")
    public CommonResponse deleteTransplantrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteTransplantrecord(req);
    }


    @ApiOperation("新增活检信息")
    @PostMapping("/biopsyrecord")
    public CommonResponse biopsyrecord(@RequestBody List<AddABiopsyrecordRequest> reqs) {
        return qualityControlDataUploaderService.biopsyrecord(reqs);
    }

    @ApiOperation("删除活检信息")
    @GetMapping("/biopsyrecord")
    public CommonResponse deleteBiopsyrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteBiopsyrecord(req);
    }


    @ApiOperation("新增治疗结果信息")
    @PostMapping("/resultrecord")
    public CommonResponse resultrecord(@RequestBody List<AddAResultrecordRequest> reqs) {
        return qualityControlDataUploaderService.resultrecord(reqs);
    }

    @ApiOperation("删除治疗结果信息")
    @GetMapping("/resultrecord")
    public CommonResponse deleteResultrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteResultrecord(req);
    }

    @ApiOperation("新增档案信息")
    @PostMapping("/informationrecord")
    public CommonResponse informationrecord(@RequestBody List<AddAInformationrecordRequest> reqs) {
        // Logs the whole list as JSON before delegating, so a large batch makes one large log line
        // and every field of every record is written to the log.
        log.info("收到新增档案信息请求^req:{}", JSON.toJSONString(reqs));
        return qualityControlDataUploaderService.informationrecord(reqs);
    }

    @ApiOperation("删除档案信息")
    @GetMapping("/informationrecord")
    public CommonResponse deleteInformationrecord(@ApiParam("档案ID") @RequestParam("informationid") String informationid) {
        DeleteSpermRequest req = new DeleteSpermRequest();
        req.setUniqueId(informationid);
        return qualityControlDataUploaderService.deleteInformationrecord(req);
    }

    @ApiOperation("新增实验结果信息")
    @PostMapping("/eresultrecord")
    public CommonResponse eresultrecord(@RequestBody List<AddAEresultrecordRequest> reqs) {
        return qualityControlDataUploaderService.eresultrecord(reqs);
    }
    @ApiOperation("删除实验结果信息")
    @GetMapping("/eresultrecord")
    public CommonResponse deleteEresultrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteEresultrecord(req);
    }

    @ApiOperation("新增外供信息")
    @PostMapping("/supplierinfo")
    public CommonResponse supplierinfo(@RequestBody List<AddASupplierinfoRequest> reqs) {
        return qualityControlDataUploaderService.supplierinfo(reqs);
    }

    @ApiOperation("删除外供信息")
    @GetMapping("/supplierinfo")
    public CommonResponse deleteSupplierinfo(@ApiParam("供精候选人编号") @RequestParam("supplierid")String supplierid) {
        DeleteSpermRequest req = new DeleteSpermRequest();
        req.setUniqueId(supplierid);
        return qualityControlDataUploaderService.deleteSupplierinfo(req);
    }

    @ApiOperation("新增周期信息")
    @PostMapping("/cyclerecord")
    public CommonResponse cyclerecord(@RequestBody List<AddACyclerecordRequest> reqs) {
        // Logs the cycle list in the same way as the archive add, before the service is called, so
        // the payload is recorded even if the service fails.
        log.info("新增周期信息^req:{}", JSON.toJSONString(reqs));
        return qualityControlDataUploaderService.cyclerecord(reqs);
    }

    @ApiOperation("删除周期信息")
    @GetMapping("/cyclerecord")
    public CommonResponse deleteCyclerecord(@ApiParam("周期ID") @RequestParam("cycleid")String cycleid) {
        DeleteSpermRequest req = new DeleteSpermRequest();
        req.setUniqueId(cycleid);
        return qualityControlDataUploaderService.deleteCyclerecord(req);
    }

    @ApiOperation("新增取精信息")
    @PostMapping("/ejaculationrecord")
    public CommonResponse ejaculationrecord(@RequestBody List<AddAEjaculationrecordRequest> reqs) {
        return qualityControlDataUploaderService.ejaculationrecord(reqs);
    }
    @ApiOperation("删除取精信息")
    @GetMapping("/ejaculationrecord")
    public CommonResponse deleteEjaculationrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteEjaculationrecord(req);
    }

    @ApiOperation("新增取卵信息")
    @PostMapping("/ovumrecord")
    public CommonResponse ovumrecord(@RequestBody List<AddAOvumrecordRequest> reqs) {
        return qualityControlDataUploaderService.ovumrecord(reqs);
    }
    @ApiOperation("删除取卵信息")
    @GetMapping("/ovumrecord")
    public CommonResponse deleteOvumrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteOvumrecord(req);
    }

    @ApiOperation("新增分娩信息")
    @PostMapping("/childbirthrecord")
    public CommonResponse childbirthrecord(@RequestBody List<AddAChildbirthrecordRequest> reqs) {
        return qualityControlDataUploaderService.childbirthrecord(reqs);
    }
    @ApiOperation("删除分娩信息")
    @GetMapping("/childbirthrecord")
    public CommonResponse deleteChildbirthrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteChildbirthrecord(req);
    }

    @ApiOperation("新增增冷冻信息")
    @PostMapping("/freezerecord")
    public CommonResponse freezerecord(@RequestBody List<AddAFreezerecordRequest> reqs) {
        return qualityControlDataUploaderService.freezerecord(reqs);
    }
    @ApiOperation("删除增冷冻信息")
    @GetMapping("/freezerecord")
    public CommonResponse deleteFreezerecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteFreezerecord(req);
    }

    @ApiOperation("新增人工授精手术信息")
    @PostMapping("/inseminationrecord")
    public CommonResponse inseminationrecord(@RequestBody List<AddAInseminationrecord> reqs) {
        return qualityControlDataUploaderService.inseminationrecord(reqs);
    }

    @ApiOperation("删除人工授精手术信息")
    @GetMapping("/inseminationrecord")
    public CommonResponse deleteInseminationrecord(DeleteSpermRequest req) {
        return qualityControlDataUploaderService.deleteInseminationrecord(req);
    }

}
