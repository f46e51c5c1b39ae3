// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.domain.common;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 通用接口返回 {code, message, data}
 */
@Data
@NoArgsConstructor
public class ApiResponse<T> {
    private long code;
    private String message;
    private T data;

    public ApiResponse(long code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(200, "操作成功", data);
    }

    public static <T> ApiResponse<T> created(T data) {
        return new ApiResponse<>(201, "创建成功", data);
    }

    public static <T> ApiResponse<T> noContent() {
        return noContent("无数据");
    }

    public static <T> ApiResponse<T> noContent(String message) {
        return new ApiResponse<>(204, message, null);
    }

    public static <T> ApiResponse<T> failed() {
        return failed("操作失败");
    }

    public static <T> ApiResponse<T> failed(String message) {
        return failed(500, message);
    }

    public static <T> ApiResponse<T> failed(long code, String message) {
        return new ApiResponse<>(code, message, null);
    }

    public static <T> ApiResponse<T> validateFailed(String message) {
        return new ApiResponse<>(400, message, null);
    }
}
