// Stand-in for Jira's DefaultOfBizConnectionFactory: connections from the host's one H2 DataSource (shared with ActiveObjects).
package com.atlassian.jira.ofbiz;

import java.sql.Connection;
import java.sql.SQLException;
import jirahost.ao.HostDataSource;
import org.ofbiz.core.entity.config.DatasourceInfo;
import org.ofbiz.core.entity.config.JdbcDatasourceInfo;

public class DefaultOfBizConnectionFactory implements OfBizConnectionFactory
{
    @Override
    public Connection getConnection() throws SQLException
    {
        return HostDataSource.get().getConnection();
    }

    @Override
    public DatasourceInfo getDatasourceInfo()
    {
        HostDataSource dataSource = HostDataSource.get();
        // The field type "h2" and schema "PUBLIC" are fixed here, while Jira reads both from its
        // entity engine configuration.
        return new DatasourceInfo("h2", "PUBLIC",
                new JdbcDatasourceInfo(dataSource.getUrl(), HostDataSource.USER, HostDataSource.PASSWORD));
    }
}
