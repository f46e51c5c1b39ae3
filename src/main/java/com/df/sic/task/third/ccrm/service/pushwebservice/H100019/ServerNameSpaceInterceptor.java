/*
 * Runs at CXF's RECEIVE phase, before the body is read, and sets soap.force.doclit.bare on every
 * ServiceInfo of the target service for each incoming message.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019;

import org.apache.cxf.message.Message;
import org.apache.cxf.phase.AbstractPhaseInterceptor;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.service.model.ServiceInfo;

/**
 * 院方调用时可不带服务命名空间: 接收阶段把服务按 doc/literal bare 处理, 参数元素按本地名匹配
 */
public class ServerNameSpaceInterceptor extends AbstractPhaseInterceptor<Message> {

    public ServerNameSpaceInterceptor() {
        super(Phase.RECEIVE);
    }

    @Override
    public void handleMessage(Message message) {
        // A message without an exchange or without a service is left untouched.
        if (message.getExchange() == null || message.getExchange().getService() == null) {
            return;
        }
        for (ServiceInfo serviceInfo : message.getExchange().getService().getServiceInfos()) {
            serviceInfo.setProperty("soap.force.doclit.bare", Boolean.TRUE);
        }
    }
}
