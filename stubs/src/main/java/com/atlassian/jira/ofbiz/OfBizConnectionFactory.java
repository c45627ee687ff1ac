// Stand-in for Jira's OfBizConnectionFactory: JDBC connections to Jira's database.
package com.atlassian.jira.ofbiz;

import java.sql.Connection;
import java.sql.SQLException;
import org.ofbiz.core.entity.config.DatasourceInfo;

public interface OfBizConnectionFactory
{
    Connection getConnection() throws SQLException;

    DatasourceInfo getDatasourceInfo();
}
