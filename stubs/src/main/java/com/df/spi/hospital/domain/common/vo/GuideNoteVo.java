// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.domain.common.vo;

import lombok.Data;

/**
 * 导诊单
 */
@Data
public class GuideNoteVo {
    /** 就诊序号 */
    private String clinicCode;
    /** 处方收费序列号 (用药指引单) */
    private String recipeSeq;
    /** 项目/药品名称 */
    private String itemName;
    /** 执行科室 */
    private String executeDept;
    /** 执行地点 */
    private String location;
    /** 注意事项 */
    private String notice;
}
