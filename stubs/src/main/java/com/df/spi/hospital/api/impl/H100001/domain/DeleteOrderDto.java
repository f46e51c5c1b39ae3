// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100001.domain;

import lombok.Data;

/**
 * 删除医嘱入参
 */
@Data
public class DeleteOrderDto {
    private String computerNo;
    private String cardId;
    private String dataSrc;
    private String ordId;
    private String orderXml;
    private String tranId;
    private String digest;
}
