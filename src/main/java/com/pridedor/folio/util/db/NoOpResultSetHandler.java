/*
 * ResultSetHandler for queries whose rows are not needed. It leaves the result set unread and
 * reports success as Boolean true.
 */
package com.pridedor.folio.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * {@link ResultSetHandler} that does nothing.
 *
 */
public class NoOpResultSetHandler implements ResultSetHandler {

    @Override
    public Object handle(ResultSet resultSet) throws SQLException {
        return true;
    }
}
