/*
 * Factories build the wrapper: success stores the data, while failed leaves the data null and
 * carries only the message.
 */
package com.df.sic.task.third.ccrm.controller.third.response;

import lombok.Data;

/**
 * 与第三方交互的返回: code 200 成功, 500 失败
 */
@Data
public class Response<T> {

    private int code;

    private String msg;

    private T data;

    public static <T> Response<T> success(T data) {
        Response<T> response = new Response<>();
        response.setCode(200);
        response.setMsg("成功");
        response.setData(data);
        return response;
    }

    /**
     * T is inferred at the call site, so the same failure call fits any Response type.
     */
    public static <T> Response<T> failed(String msg) {
        Response<T> response = new Response<>();
        response.setCode(500);
        response.setMsg(msg);
        return response;
    }
}
