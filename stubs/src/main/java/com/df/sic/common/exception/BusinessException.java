// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.exception;

import cn.hutool.core.util.StrUtil;

/**
 * 业务异常, 消息中的 {} 依次由参数填充
 */
public class BusinessException extends RuntimeException {

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String template, Object... args) {
        super(StrUtil.format(template, args));
    }
}
