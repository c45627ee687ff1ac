// Part of the Jira host stand-in: the database, ActiveObjects and the ofbiz connection factory, as host services.
package jirahost.beans;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.atlassian.jira.ofbiz.OfBizConnectionFactory;
import jirahost.ao.HostDataSource;
import jirahost.ao.JdbcActiveObjects;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AoBeans
{
    @Bean
    public HostDataSource hostDataSource()
    {
        return HostDataSource.get();
    }

    @Bean
    public ActiveObjects activeObjects(HostDataSource hostDataSource)
    {
        return new JdbcActiveObjects(hostDataSource);
    }

    @Bean
    public OfBizConnectionFactory ofBizConnectionFactory()
    {
        return new DefaultOfBizConnectionFactory();
    }
}
