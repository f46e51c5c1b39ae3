package com.df.sic.task.third.ccrm.domain.entity;

import lombok.Data;

/**
 * 接收到的数据通知 (CommonsMapper.insertNewFile); 其字段由 /comm/receive 的实现决定, 尚无代码读取
 */
@Data
public class ReceivedData {
}
