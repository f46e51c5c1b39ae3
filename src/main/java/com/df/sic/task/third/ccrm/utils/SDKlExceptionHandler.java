/*
 * Turns SdkException thrown from REST controllers into failed ApiResponse bodies. Error codes 500
 * and 204 are kept, with a prefixed message.
 */
package com.df.sic.task.third.ccrm.utils;

import com.df.spi.hospital.api.common.domain.common.ApiResponse;
import com.df.spi.hospital.api.common.exception.SdkException;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class SDKlExceptionHandler {

    @ExceptionHandler({ SdkException.class})
    public ApiResponse handle(SdkException e) {
        if (e.getErrorCode() == 500) {
            return ApiResponse.failed(500, "服务器内部错误：" + e.getMessage());
        }

        if (e.getErrorCode() == 204) {
            return ApiResponse.failed(204, "未查询到对应数据：" + e.getMessage());
        }

        // Any other code falls back to the message-only failed response, with the exception's own
        // code dropped.
        return ApiResponse.failed(e.getMessage());
    }
}
