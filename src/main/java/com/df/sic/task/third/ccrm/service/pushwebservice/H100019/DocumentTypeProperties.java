/*
 * Binds Spring Boot configuration under the dfinfo.sign prefix into a bean that holds a
 * string-to-string map and a URL string, with Lombok generating its accessors.
 */
package com.df.sic.task.third.ccrm.service.pushwebservice.H100019;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

@Component
@ConfigurationProperties(prefix ="dfinfo.sign")
@Data
public class DocumentTypeProperties {

    private Map<String, String> documentTypeMap ;

    /**
     * This default applies only when configuration supplies no value for this property.
     */
    private String signXMLPath = "http://203.0.113.10:2310/comm/sign/getxml";

}
