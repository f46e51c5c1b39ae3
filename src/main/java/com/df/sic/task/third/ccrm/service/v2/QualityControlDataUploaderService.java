/*
 * Declares the quality-control upload operations for sperm and related treatment records, with one
 * add method and one delete method for each record kind. Each add method takes a list, so a batch
 * goes out in one call, and every method returns a CommonResponse. All delete methods take the
 * same DeleteSpermRequest type whatever the record kind, so the request itself must identify what
 * to remove. An add and its delete pair up by name, such as thawrecord and deleteThawrecord.
 */
package com.df.sic.task.third.ccrm.service.v2;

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

import java.util.List;

/**
 * 精子上传 质控 接口 相关信息
 */
public interface QualityControlDataUploaderService {

    /**
     * Thaw detail records are a separate kind from the thaw records that thawrecord uploads.
     */
    CommonResponse thawrecordDet(List<AddAThawrecordDetRequest> request);

    /**
     * Takes no list: each call carries one DeleteSpermRequest, the same type every other delete
     * method uses.
     */
    CommonResponse deleteThawrecordDet(DeleteSpermRequest request);

    CommonResponse thawrecord(List<AddAThawrecordRequest> request);

    CommonResponse deleteThawrecord(DeleteSpermRequest request);

    /**
     * Self semen info batch, undone by deleteSelfsemeninfo.
     */
    CommonResponse selfsemeninfo(List<AddASelfsemeninfoRequest> request);

    CommonResponse deleteSelfsemeninfo(DeleteSpermRequest request);

    CommonResponse transplantrecord(List<AddATransplantrecordRequest> request);

    CommonResponse deleteTransplantrecord(DeleteSpermRequest request);

    CommonResponse biopsyrecord(List<AddABiopsyrecordRequest> request);

    CommonResponse deleteBiopsyrecord(DeleteSpermRequest request);

    /**
     * resultrecord and eresultrecord are separate kinds with their own request types.
     */
    CommonResponse resultrecord(List<AddAResultrecordRequest> request);

    CommonResponse deleteResultrecord(DeleteSpermRequest request);

    CommonResponse informationrecord(List<AddAInformationrecordRequest> request);

    CommonResponse deleteInformationrecord(DeleteSpermRequest request);

    CommonResponse eresultrecord(List<AddAEresultrecordRequest> request);

    CommonResponse deleteEresultrecord(DeleteSpermRequest request);

    /**
     * Supplier info follows the same list-in, CommonResponse-out shape as the record kinds.
     */
    CommonResponse supplierinfo(List<AddASupplierinfoRequest> request);

    CommonResponse deleteSupplierinfo(DeleteSpermRequest request);

    /**
     * Cycle records, with the matching delete on the next method.
     */
    CommonResponse cyclerecord(List<AddACyclerecordRequest> request);

    CommonResponse deleteCyclerecord(DeleteSpermRequest request);

    CommonResponse ejaculationrecord(List<AddAEjaculationrecordRequest> request);

    CommonResponse deleteEjaculationrecord(DeleteSpermRequest request);

    CommonResponse ovumrecord(List<AddAOvumrecordRequest> request);

    CommonResponse deleteOvumrecord(DeleteSpermRequest request);

    /**
     * Childbirth records, uploaded as a batch like every other add method.
     */
    CommonResponse childbirthrecord(List<AddAChildbirthrecordRequest> request);

    CommonResponse deleteChildbirthrecord(DeleteSpermRequest request);

    CommonResponse freezerecord(List<AddAFreezerecordRequest> request);

    CommonResponse deleteFreezerecord(DeleteSpermRequest request);

    /**
     * Unlike every other add method, this one's element type has no Request suffix.
     */
    CommonResponse inseminationrecord(List<AddAInseminationrecord> request);

    /**
     * Any implementation must provide every add and delete pair declared here, so a new kind needs
     * both methods there as well.
     */
    CommonResponse deleteInseminationrecord(DeleteSpermRequest request);
}
