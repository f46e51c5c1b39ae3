package com.df.sic.task.third.ccrm.service.pushwebservice.H100012;

import com.df.spi.hospital.api.common.exception.SdkException;
import com.df.spi.hospital.api.impl.H100012.H100012Entity;

/**
 * H100012 向 CCRM 推送数据
 */
public interface H100012Service {

    /**
     * 接收推送的报文: 存入 data_receive 并发往数据队列
     *
     * @return 应答报文 (Response/Header/Body)
     */
    String getInformation(H100012Entity entity) throws SdkException;
}
