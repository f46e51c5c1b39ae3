/*
 * Drug push reply holding only the header.
 */
package com.df.sic.task.third.ccrm.domain.entity.h100061;

import lombok.Data;

/**
 * 药品信息推送应答
 */
@Data
public class JXSFYResponseVO {
    private JXSFYResponseHeadVO head;
}
