/*
 * Callback that does its work on a JDBC connection supplied by DatabaseOperationTemplate, which
 * opens and closes that connection.
 */
package com.pridedor.folio.util.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DatabaseOperation {

    Object execute(Connection connection) throws SQLException;

}
