/*
 * Callback that turns a query's ResultSet into a result for DatabaseOperationTemplate while the
 * statement is still open.
 */
package com.pridedor.folio.util.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Processes result set.
 *
 */
public interface ResultSetHandler {

    Object handle(ResultSet allocations) throws SQLException;

}
