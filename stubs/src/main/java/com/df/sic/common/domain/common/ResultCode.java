// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.domain.common;

/**
 * 接口返回码
 */
public enum ResultCode {
    VALIDATE_FAILED("参数检验失败");

    private final String message;

    ResultCode(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
