/*
 * Mutable bean describing one test item: its name, code, sequence number, unit and reference
 * range, all held as strings with Lombok accessors.
 */
package com.df.sic.task.third.ccrm.domain.entity.report;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TestingItem {

    /** id */
    private String id;
    /** 检验项目 */
    private String testingItemName;
    /** 检验符号 */
    private String testingItemCode;
    /** 检验项目序号 */
    private String testingItemSequenceNumber;
    /** 检验项目单位 */
    private String testingItemValueUnit;
    /** 项目参考值范围 */
    private String referenceValueRange;
}
