/*
 * Tests the interceptor bean from the auto-configured context. Each check builds a mock servlet
 * request and binds it to the current thread through RequestContextHolder. It then runs the
 * interceptor on a fresh Feign RequestTemplate and compares the template's headers. The property
 * sets the header names to copy.
 */
package com.allevo.feign.config;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import feign.RequestInterceptor;
import feign.RequestTemplate;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@SpringBootTest(classes = FeignAutoConfigTest.App.class, properties = "banana.feign.header-names=X-Token,X-User")
class FeignAutoConfigTest {
    @Configuration
    @EnableAutoConfiguration
    static class App {
    }

    @Autowired
    private RequestInterceptor interceptor;

    @AfterEach
    void reset() {
        // Clears the thread-bound request after each test so a later test never sees a request
        // left over from an earlier one.
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * X-Other is not among the configured names, so every caller can check that it is left out of
     * the template.
     */
    private static RequestTemplate apply(RequestInterceptor interceptor, String user) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("X-Token", "t");
        request.addHeader("X-User", user);
        request.addHeader("X-Other", "o");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        RequestTemplate template = new RequestTemplate();
        interceptor.apply(template);
        return template;
    }

    @Test
    void copiesNamedHeaders() {
        assertThat(apply(interceptor, "u").headers())
                .isEqualTo(Map.of("X-Token", List.of("t"), "X-User", List.of("u")));
    }

    @Test
    void skipsEmptyHeaderMissingRequestAndUnsetProperty() {
        // With an empty X-User value, only X-Token reaches the template.
        assertThat(apply(interceptor, "").headers()).containsOnlyKeys("X-Token");

        // With no request bound to the thread, the interceptor adds no headers.
        RequestContextHolder.resetRequestAttributes();
        RequestTemplate template = new RequestTemplate();
        interceptor.apply(template);
        assertThat(template.headers()).isEmpty();

        // This context lacks the header-names property, so nothing is copied even though the
        // request carries all three headers.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(FeignAutoConfig.class))
                .run(context -> assertThat(apply(context.getBean(RequestInterceptor.class), "u").headers()).isEmpty());
    }
}
