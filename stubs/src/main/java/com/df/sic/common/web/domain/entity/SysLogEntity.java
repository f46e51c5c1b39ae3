// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.web.domain.entity;

import java.time.LocalDateTime;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

/**
 * 操作日志 (sys_log), 由 SysLogAspect 为 @SysLog 方法生成
 */
@Data
@TableName("sys_log")
public class SysLogEntity {
    @TableId(type = IdType.AUTO)
    private Long id;
    /** @SysLog 的说明 */
    private String title;
    /** 类名.方法名 */
    private String method;
    private String requestUri;
    /** 参数的 JSON */
    private String params;
    /** 异常信息, 正常结束时为空 */
    private String exception;
    /** 耗时 (毫秒) */
    private Long costTime;
    private LocalDateTime operateTime;
}
