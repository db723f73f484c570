/*
 * Binds the banana.feign header name list that the Feign interceptor reads; Lombok generates its
 * accessors.
 */
package com.allevo.feign.config;

import java.util.List;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "banana.feign")
@Data
public class FeignProperties {
    private static final Logger log = LoggerFactory.getLogger(FeignProperties.class);

    private List<String> headerNames;
}
