// Stand-in for OfBiz's JdbcDatasourceInfo: the JDBC URL and credentials of Jira's database.
package org.ofbiz.core.entity.config;

public class JdbcDatasourceInfo
{
    private final String uri;
    private final String username;
    private final String password;

    public JdbcDatasourceInfo(String uri, String username, String password)
    {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    public String getUri()
    {
        return uri;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }
}
