// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.exception;

/**
 * SDK 调用异常, errorCode 为 HTTP 风格的错误码 (500 内部错误, 204 无数据)
 */
public class SdkException extends RuntimeException {

    private final int errorCode;

    public SdkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
