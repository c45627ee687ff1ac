// Part of the Jira host stand-in: the host's own services (event bus, SAL) in its Spring parent context.
package jirahost.beans;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import jirahost.HostEventPublisher;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class HostBeans
{
    @Bean
    public EventPublisher eventPublisher()
    {
        return new HostEventPublisher();
    }

    /** The base URL the launcher sets (system property jirahost.baseUrl) once Jetty listens. */
    @Bean
    public ApplicationProperties salApplicationProperties()
    {
        // A lambda only compiles because this stub's ApplicationProperties has a single abstract
        // method. SAL's interface has several more, such as the display name and version.
        return () -> System.getProperty("jirahost.baseUrl", "http://127.0.0.1:" + System.getProperty("jirahost.port", "2990"));
    }

    /** Jira's login page, returning to the given address. */
    @Bean
    public LoginUriProvider loginUriProvider(ApplicationProperties salApplicationProperties)
    {
        return returnUri ->
        {
            try
            {
                return URI.create(salApplicationProperties.getBaseUrl() + "/login.jsp?os_destination="
                        + URLEncoder.encode(returnUri.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        };
    }
}
