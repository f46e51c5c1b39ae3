// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.web.domain.entity;

import java.time.LocalDateTime;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 操作日志 (sys_log)
 */
@Data
@TableName("sys_log")
public class SysLogEntity {
    @TableId(type = IdType.AUTO)
    private Long id;
    private LocalDateTime operateTime;
}
