/*
 * Implements the quality-control uploads by forwarding each batch or delete request to a
 * CommonQualityControlDataUploader, along with the interface config looked up under the key
 * "QualityControlDataUploader". Every method takes the same three steps: fetch the config, set the
 * configured orgid on the request objects, then call the matching add or delete method on the
 * uploader and return its CommonResponse directly. The uploader is created on first use and reused
 * afterwards, while the config is fetched again on each call. No other field is written by the
 * methods, so they can be called in any order.
 */
package com.df.sic.task.third.ccrm.service.v2.impl;

import com.df.sic.task.third.ccrm.service.v2.QualityControlDataUploaderService;
import com.df.sic.task.third.ccrm.utils.InterfaceConfigUtil;
import com.df.spi.hospital.api.CommonQualityControlDataUploader;
import com.df.spi.hospital.api.common.domain.common.config.InterfaceConfig;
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 精子上传 质控 接口 相关实现信息
 */
@Service
public class QualityControlDataUploaderServiceImpl implements QualityControlDataUploaderService {
    /**
     * 精子上传 质控 接口 相关 api
     */
    private CommonQualityControlDataUploader commonQualityControlDataUploader;
    /**
     * Injected from hospital.code; unlike orgid it has no fallback after a colon.
     */
    @Value("${hospital.code}")
    private String hospitalCode;

    /**
     * Resolves the InterfaceConfig that is passed to every uploader call.
     */
    @Autowired
    private InterfaceConfigUtil configUtil;
    /**
     * Read from the key dfinfo.quality.uploader.ordId as spelled here, with the shown fallback
     * when the property is absent; the same value goes on every add and delete request.
     */
    @Value("${dfinfo.quality.uploader.ordId:331101-ART}")
    private String orgid;

    /**
     * Uploads thaw detail records; the shape of this method is repeated by every other add method
     * below.
     */
    @Override
    public CommonResponse thawrecordDet(List<AddAThawrecordDetRequest> reqs) {
        // The config is looked up before the requests are touched, so a lookup that throws leaves
        // the caller's objects unchanged.
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        // setOrgid overwrites whatever orgid each element already carried; an empty list is still
        // forwarded to the uploader.
        reqs.forEach(req -> req.setOrgid(orgid));
        // Goes through the getter rather than the field, which stays null until the first call.
        return getCommonQualityControlDataUploader().addAThawrecordDet(config, reqs);
    }

    /**
     * Delete methods use setOrgId on DeleteSpermRequest, spelled differently from the setOrgid on
     * the add request types.
     */
    @Override
    public CommonResponse deleteThawrecordDet(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        // The orgid is set on the caller's own request object, so the caller sees the change after
        // the call.
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAThawrecordDet(config, req);
    }

    /**
     * Forwards the thaw batch to addAThawrecord after the same config lookup and orgid stamping.
     */
    @Override
    public CommonResponse thawrecord(List<AddAThawrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAThawrecord(config, reqs);
    }

    /**
     * Removes a thaw record through deleteAThawrecord; thaw detail records have their own delete
     * above.
     */
    @Override
    public CommonResponse deleteThawrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAThawrecord(config, req);
    }

    /**
     * Sends the self semen info batch to addASelfsemeninfo with orgid set on each element.
     */
    @Override
    public CommonResponse selfsemeninfo(List<AddASelfsemeninfoRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addASelfsemeninfo(config, reqs);
    }

    /**
     * Delete counterpart of selfsemeninfo, calling deleteASelfsemeninfo.
     */
    @Override
    public CommonResponse deleteSelfsemeninfo(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteASelfsemeninfo(config, req);
    }

    /**
     * Transplant records go to addATransplantrecord; a list of 3 is sent in one call after 3
     * setOrgid calls.
     */
    @Override
    public CommonResponse transplantrecord(List<AddATransplantrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addATransplantrecord(config, reqs);
    }

    /**
     * Calls deleteATransplantrecord with the request after its orgid is set.
     */
    @Override
    public CommonResponse deleteTransplantrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteATransplantrecord(config, req);
    }

    /**
     * Biopsy batch forwarded to addABiopsyrecord.
     */
    @Override
    public CommonResponse biopsyrecord(List<AddABiopsyrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addABiopsyrecord(config, reqs);
    }

    /**
     * Biopsy delete forwarded to deleteABiopsyrecord.
     */
    @Override
    public CommonResponse deleteBiopsyrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteABiopsyrecord(config, req);
    }

    /**
     * Sends result records to addAResultrecord, separate from the eresultrecord path.
     */
    @Override
    public CommonResponse resultrecord(List<AddAResultrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAResultrecord(config, reqs);
    }

    /**
     * Result record delete via deleteAResultrecord.
     */
    @Override
    public CommonResponse deleteResultrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAResultrecord(config, req);
    }

    /**
     * Information records go to addAInformationrecord.
     */
    @Override
    public CommonResponse informationrecord(List<AddAInformationrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAInformationrecord(config, reqs);
    }

    /**
     * Information record delete via deleteAInformationrecord.
     */
    @Override
    public CommonResponse deleteInformationrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAInformationrecord(config, req);
    }

    /**
     * Eresult records go to addAEresultrecord, not addAResultrecord.
     */
    @Override
    public CommonResponse eresultrecord(List<AddAEresultrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAEresultrecord(config, reqs);
    }

    /**
     * Eresult delete via deleteAEresultrecord.
     */
    @Override
    public CommonResponse deleteEresultrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAEresultrecord(config, req);
    }

    /**
     * Supplier info batch forwarded to addASupplierinfo.
     */
    @Override
    public CommonResponse supplierinfo(List<AddASupplierinfoRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addASupplierinfo(config, reqs);
    }

    /**
     * Supplier info delete via deleteASupplierinfo.
     */
    @Override
    public CommonResponse deleteSupplierinfo(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteASupplierinfo(config, req);
    }

    /**
     * Cycle records go to addACyclerecord.
     */
    @Override
    public CommonResponse cyclerecord(List<AddACyclerecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addACyclerecord(config, reqs);
    }

    /**
     * Cycle record delete via deleteACyclerecord.
     */
    @Override
    public CommonResponse deleteCyclerecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteACyclerecord(config, req);
    }

    /**
     * Ejaculation records forwarded to addAEjaculationrecord.
     */
    @Override
    public CommonResponse ejaculationrecord(List<AddAEjaculationrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAEjaculationrecord(config, reqs);
    }

    /**
     * Ejaculation record delete via deleteAEjaculationrecord.
     */
    @Override
    public CommonResponse deleteEjaculationrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAEjaculationrecord(config, req);
    }

    /**
     * Ovum records forwarded to addAOvumrecord.
     */
    @Override
    public CommonResponse ovumrecord(List<AddAOvumrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAOvumrecord(config, reqs);
    }

    /**
     * Ovum record delete via deleteAOvumrecord.
     */
    @Override
    public CommonResponse deleteOvumrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAOvumrecord(config, req);
    }

    /**
     * Childbirth records forwarded to addAChildbirthrecord.
     */
    @Override
    public CommonResponse childbirthrecord(List<AddAChildbirthrecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAChildbirthrecord(config, reqs);
    }

    /**
     * Childbirth record delete via deleteAChildbirthrecord.
     */
    @Override
    public CommonResponse deleteChildbirthrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAChildbirthrecord(config, req);
    }

    /**
     * Freeze records forwarded to addAFreezerecord.
     */
    @Override
    public CommonResponse freezerecord(List<AddAFreezerecordRequest> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAFreezerecord(config, reqs);
    }

    /**
     * Freeze record delete via deleteAFreezerecord.
     */
    @Override
    public CommonResponse deleteFreezerecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAFreezerecord(config, req);
    }

    /**
     * The insemination batch uses element type AddAInseminationrecord and goes to
     * addAInseminationrecord.
     */
    @Override
    public CommonResponse inseminationrecord(List<AddAInseminationrecord> reqs) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        reqs.forEach(req -> req.setOrgid(orgid));
        return getCommonQualityControlDataUploader().addAInseminationrecord(config, reqs);
    }

    /**
     * Last delete, calling deleteAInseminationrecord; a new kind needs an add and a delete built
     * the same way.
     */
    @Override
    public CommonResponse deleteInseminationrecord(DeleteSpermRequest req) {
        InterfaceConfig config = configUtil.getInterfaceConfig("QualityControlDataUploader");
        req.setOrgId(orgid);
        return getCommonQualityControlDataUploader().deleteAInseminationrecord(config, req);
    }


    /**
     * Builds the uploader with its no-argument constructor on the first call and returns that same
     * instance afterwards, because nothing is injected into the field.
     */
    private CommonQualityControlDataUploader getCommonQualityControlDataUploader() {
        if (commonQualityControlDataUploader == null) {
            commonQualityControlDataUploader = new CommonQualityControlDataUploader();
        }
        return commonQualityControlDataUploader;
    }

}
