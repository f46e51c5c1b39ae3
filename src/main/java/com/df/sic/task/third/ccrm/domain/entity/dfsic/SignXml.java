package com.df.sic.task.third.ccrm.domain.entity.dfsic;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 电子签文档 XML (sign_xml), 按 key 查询
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SignXml {
    private String key;
    /**
     * Base64 编码的 XML
     */
    private String xml;
}
