/*
 * Maps one row of data_receive, which holds a payload received from a hospital together with its
 * hospital code, message id and create and update times.
 */
package com.df.sic.task.third.ccrm.domain.entity.webService;

import java.util.Date;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 接收到的医院数据 (data_receive)
 */
@Data
@TableName("data_receive")
public class DataReceive {
    /**
     * IdType.INPUT means MyBatis-Plus does not generate this key, so id must be set before the row
     * is inserted.
     */
    @TableId(type = IdType.INPUT)
    private String id;
    /** DataTypeEnum 的 code */
    private String type;
    private String hospitalCode;
    private String responseContent;
    private String messageId;
    private Date createTime;
    private Date updateTime;
}
