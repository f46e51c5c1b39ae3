// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.common.event;

import org.springframework.context.ApplicationEvent;

/**
 * 操作日志事件, source 为 SysLogEntity 的 JSON
 */
public class SysLogEvent extends ApplicationEvent {

    public SysLogEvent(String json) {
        super(json);
    }
}
