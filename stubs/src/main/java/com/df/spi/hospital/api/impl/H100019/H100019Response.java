// Stand-in for the maker's hospital SDK (com.df.spi.hospital), which can't be had: only the members this service uses.
package com.df.spi.hospital.api.impl.H100019;

import lombok.Data;

/**
 * 平台推送消息 (XML 转 Map 后绑定)
 */
@Data
public class H100019Response {
    public Body Body;

    @Data
    public static class Body {
        public RegisterDocumentRt RegisterDocumentRt;
    }

    @Data
    public static class RegisterDocumentRt {
        public String DocumentType;
        public String DocumentContent;
    }
}
