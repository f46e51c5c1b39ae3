// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.domain.common;

/**
 * 接口返回码
 */
public enum ResultCode {
    VALIDATE_FAILED(400, "参数检验失败");

    private final long code;
    private final String message;

    ResultCode(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
