// Stand-in for OfBiz's DatasourceInfo: the description of Jira's database (field type name, schema, JDBC settings).
package org.ofbiz.core.entity.config;

import org.ofbiz.core.entity.jdbc.dbtype.DatabaseType;

public class DatasourceInfo
{
    private final String fieldTypeName;
    private final String schemaName;
    private final JdbcDatasourceInfo jdbcDatasource;

    public DatasourceInfo(String fieldTypeName, String schemaName, JdbcDatasourceInfo jdbcDatasource)
    {
        this.fieldTypeName = fieldTypeName;
        this.schemaName = schemaName;
        this.jdbcDatasource = jdbcDatasource;
    }

    public String getFieldTypeName()
    {
        return fieldTypeName;
    }

    public String getSchemaName()
    {
        return schemaName;
    }

    public JdbcDatasourceInfo getJdbcDatasource()
    {
        return jdbcDatasource;
    }

    public DatabaseType getDatabaseTypeFromJDBCConnection()
    {
        // Wraps the stored field type name without opening a JDBC connection, unlike OfBiz, which
        // inspects one.
        return new DatabaseType(fieldTypeName);
    }
}
