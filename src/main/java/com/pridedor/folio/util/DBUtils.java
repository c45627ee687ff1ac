package com.pridedor.folio.util;

import com.atlassian.jira.ofbiz.OfBizConnectionFactory;

import org.apache.commons.lang3.StringUtils;

public class DBUtils {
    public static String toSafeDbString(String string) {
        if (string == null) {
            return null;
        }

        return string.equals("\u0000") ? "" : string;
    }

    public enum DatabaseType {
        HSQL, ORACLE, MYSQL, POSTGRESQL, MSSQL, UNKNOWN
    }

    public static DatabaseType getDatabaseType(OfBizConnectionFactory connectionFactory) {
        if (connectionFactory == null) {
            return DatabaseType.UNKNOWN;
        }
        if (connectionFactory.getDatasourceInfo() == null) {
            return DatabaseType.UNKNOWN;
        }

        final String fieldTypeName = connectionFactory.getDatasourceInfo().getFieldTypeName();

        if (StringUtils.isBlank(fieldTypeName)) {
            return DatabaseType.UNKNOWN;
        }

        if (fieldTypeName.startsWith("hsql")) {
            return DatabaseType.HSQL;
        } else if (fieldTypeName.startsWith("mysql")) {
            return DatabaseType.MYSQL;
        } else if (fieldTypeName.startsWith("oracle")) {
            return DatabaseType.ORACLE;
        } else if (fieldTypeName.startsWith("postgres")) {
            return DatabaseType.POSTGRESQL;
        } else if (fieldTypeName.startsWith("mssql")) {
            return DatabaseType.MSSQL;
        }
        return DatabaseType.UNKNOWN;
    }
}
