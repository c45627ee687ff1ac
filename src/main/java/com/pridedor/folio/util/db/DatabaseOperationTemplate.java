/*
 * Opens a connection from the OfBiz connection factory, passes it to a DatabaseOperation, and then
 * closes it whatever the outcome. The query overload wraps a prepared statement in such an
 * operation and hands the result set to a ResultSetHandler. The handler must therefore finish
 * reading rows before the method returns.
 */
package com.pridedor.folio.util.db;

import com.atlassian.jira.ofbiz.OfBizConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Manages OfBiz DB connection. Prevents connection leaks.
 *
 */
public class DatabaseOperationTemplate {

    private final Logger log = Logger.getLogger(getClass());
    private final OfBizConnectionFactory connectionFactory;

    public DatabaseOperationTemplate(OfBizConnectionFactory connectionFactory) {
        this.connectionFactory = connectionFactory;
    }

    /**
     * Any exception, checked or unchecked, comes back wrapped in a RuntimeException. The
     * connection is closed in finally, and a failure to close is only logged, so it does not
     * replace the result or the original exception.
     */
    public Object execute(DatabaseOperation databaseOperation) {
        Connection connection = null;
        try {
            connection = connectionFactory.getConnection();
            return databaseOperation.execute(connection);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                log.error("Could not close DB connection.", e);
            }
        }
    }

    /**
     * The query runs with no bound parameters, so it must be complete SQL. The statement is closed
     * before the connection, and closing a statement also closes its result set. The handler's
     * return value therefore must not be the live ResultSet.
     */
    public Object execute(final String query, final ResultSetHandler resultSetHandler) {
        return execute(new DatabaseOperation() {
            @Override
            public Object execute(Connection connection) throws SQLException {
                PreparedStatement statement = null;
                try {
                    statement = connection.prepareStatement(query);
                    ResultSet allocations = statement.executeQuery();
                    return resultSetHandler.handle(allocations);
                } finally {
                    if (statement != null && !statement.isClosed()) {
                        statement.close();
                    }
                }
            }
        });
    }

}
