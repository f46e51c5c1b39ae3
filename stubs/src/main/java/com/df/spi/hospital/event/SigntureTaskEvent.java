// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.event;

import org.springframework.context.ApplicationEvent;

/**
 * 签名任务事件, source 为 SignatureTask 的 JSON
 */
public class SigntureTaskEvent extends ApplicationEvent {

    public SigntureTaskEvent(String json) {
        super(json);
    }
}
