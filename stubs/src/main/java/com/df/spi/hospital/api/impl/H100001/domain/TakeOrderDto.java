// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 开医嘱入参
 */
@Data
public class TakeOrderDto {
    private String computerNo;
    private String cardId;
    private String dataSrc;
    private String empIdDocName;
    private String orgIdDiag;
    private String dictGroupId;
    private String ordQuantity;
    private String orderXml;
    private String tranId;
    private String digest;
}
