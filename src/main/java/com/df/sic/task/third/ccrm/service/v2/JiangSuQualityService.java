package com.df.sic.task.third.ccrm.service.v2;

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

/**
 * 质量控制数据上传到 服务端
 */
public interface JiangSuQualityService {
    /**
     * 上传数据到第三方数据
     * @param reproductiveInfo 参数信息
     * @return
     */
    CommonResponse uploadQualityControlData(ReproductiveInfo reproductiveInfo);

    /**
     * 在第三方数据库中 获取质控数据
     * @param reproductiveInfoReq
     * @return
     */
    CommonResponse getQualityControlData(ReproductiveInfoReq reproductiveInfoReq);

    /**
     * 从第三方 删除质控数据
     * @param reproductiveInfoReq
     * @return
     */
    CommonResponse deleteQualityControlData(ReproductiveInfoReq reproductiveInfoReq);

    /**
     * 上传人工授精专用疾控数据
     * @param artAihOrAid
     * @return
     */
    CommonResponse uploadArtAihOrAid( ArtAihOrAid artAihOrAid);

    /**
     * 上传试管婴儿专用疾控数据
     * @param artIvfOrIcsi
     * @return
     */
    CommonResponse uploadArtIvfOrIcsi( ARTIvfOrIcsi artIvfOrIcsi);

    /**
     *   上传冻胚胎移植专用疾控数据
     * @param artFet
     * @return
     */
    CommonResponse uploadArtFet( ArtFet artFet);

    /**
     *  上传胚胎植入前遗传学筛查诊断专用疾控数据
     * @param artPgd
     * @return
     */
    CommonResponse uploadArtPgdOrPgs( ArtPgt artPgd);

    /**
     * 上传妊娠结局专用疾控数据
     * @param pregnancyOutcomeData
     * @return
     */
    CommonResponse uploadPregnancy(PregnancyOutcomeData pregnancyOutcomeData);

    /**
     *  上传分娩婴儿专用疾控数据
     * @param deliveryBabyInfo
     * @return
     */
    CommonResponse uploadDeliveryBaby(DeliveryBabyInfo deliveryBabyInfo);

    /**
     * 删除分娩婴儿数据
     * @param dataCycle
     * @return
     */
    CommonResponse deleteDeliveryBaby(DataCycle dataCycle);

    /**
     * 删除妊娠结局数据
     * @param dataCycle
     * @return
     */
    CommonResponse deletePregnancy(DataCycle dataCycle);


}
