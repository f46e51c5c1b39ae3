package com.df.sic.task.third.ccrm.service;

import com.df.sic.task.third.ccrm.domain.entity.AssociatedTime;

import java.time.LocalDateTime;

/**
 * <p>
 * 服务类
 */
public interface AssociatedTimeService{

    /**
     * 初始化
     * @param type
     * @return
     */
    public AssociatedTime init(String requestNo,String userId,String type , LocalDateTime today);
}
