/*
 * Forwards selected headers from the incoming servlet request onto each outgoing Feign call,
 * taking the header names from the bound properties. It is active only when Feign's
 * RequestInterceptor class is on the classpath, and the interceptor lambda reads the request bound
 * to the calling thread.
 */
package com.allevo.feign.config;

import feign.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnClass(RequestInterceptor.class)
@EnableConfigurationProperties(FeignProperties.class)
@Component
public class FeignAutoConfig implements WebMvcConfigurer {
    private static final Logger log = LoggerFactory.getLogger(FeignAutoConfig.class);
    @Autowired
    private FeignProperties feignProperties;

    public FeignAutoConfig() {
        log.info(FeignAutoConfig.class.toString()+"load");
    }

    // Copies the configured headers of the current incoming request onto outgoing Feign requests
    @Bean
    public RequestInterceptor headerInterceptor() {
        return requestTemplate -> {
            // RequestContextHolder is thread-bound, so a Feign call made off the request-handling
            // thread finds no attributes here.
            ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            if(attributes == null) {
                return;
            }
            HttpServletRequest request = attributes.getRequest();
            // isEmpty(Object) only matches null or an empty string, so for a list this is
            // effectively a null check; an empty list simply loops zero times.
            if(!StringUtils.isEmpty(feignProperties.getHeaderNames())) {
                for (String header : feignProperties.getHeaderNames()) {
                    String headerValue = request.getHeader(header);
                    // getHeader returns only the first value, and headers missing or blank on the
                    // incoming request are not copied.
                    if (!StringUtils.isEmpty(headerValue)) {
                        requestTemplate.header(header, headerValue);
                    }
                }
            }
        };
    }
}
