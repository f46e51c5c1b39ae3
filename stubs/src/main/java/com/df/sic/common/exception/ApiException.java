// Stand-in for the maker's common library (com.df.sic.common), which can't be had: only the members this service uses.
package com.df.sic.common.exception;

import com.df.sic.common.domain.common.ResultCode;

/**
 * 接口异常
 */
public class ApiException extends RuntimeException {

    public ApiException(String message) {
        super(message);
    }

    public ApiException(ResultCode resultCode) {
        super(resultCode.getMessage());
    }
}
