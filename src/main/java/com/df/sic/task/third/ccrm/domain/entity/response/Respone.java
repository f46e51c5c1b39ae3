package com.df.sic.task.third.ccrm.domain.entity.response;

import lombok.Data;

/**
 * CA 服务的统一应答 {status, message, data}, status 为 200 表示成功
 */
@Data
public class Respone<T> {

    private int status;

    private String message;

    private T data;
}
