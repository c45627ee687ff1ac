/*
 * Gives test code direct JDBC access to the application database, to look up saved filters and
 * change groups, backdate issue, change-group and baseline timestamps, delete a team's allocations
 * with their workflow rows, and insert workload schemes. Each public method gets its own
 * connection from getConnection, runs its statements and closes the connection in a finally block,
 * so nothing is shared between calls. Table and column names are written in double quotes:
 * getConnection makes MySQL accept them, and setSql strips them and upper-cases the text for H2.
 * Most methods catch SQLException, print it and return an empty list, false, null or -1 instead of
 * throwing.
 */
package com.pridedor.folio.service.folio.testservice;

import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TestDatabasePassThrough
{
    /**
     * Column names of the issue table, put into the UPDATE statement by setIssueDate.
     */
    private static final String UPDATED = "updated";
    private static final String CREATED = "created";

    /**
     * Builds a new connection factory on each call and hands the open connection to the caller,
     * who must close it. A failure is rethrown unchecked, without the original SQLException as its
     * cause.
     */
    private Connection getConnection()
    {
        try
        {
            Connection con = new DefaultOfBizConnectionFactory ().getConnection ();
            String databaseProductName = con.getMetaData ().getDatabaseProductName ();
            if ( "MySQL".equalsIgnoreCase ( databaseProductName ) )
            {
                // ANSI_QUOTES makes MySQL read double quotes as identifier delimiters rather than
                // string delimiters, so the quoted names in every query here parse as tables and
                // columns. It is a session setting, so it holds only for this connection.
                getStatement ( con ).executeQuery ( "SET SQL_MODE=ANSI_QUOTES" );
            }

            return con;
        }
        catch ( SQLException e )
        {
            throw new RuntimeException ( "unable to get database connection" );
        }
    }

    /**
     * Returns the ids of saved filters whose name contains the project key in square brackets. For
     * key "ABC" the pattern is "%[ABC]%", so a filter named "Sprint [ABC] open" matches. On
     * SQLException a new empty list is returned.
     */
    public List<Long> getAllTestSavedFilterIds ( String projectKey )
    {
        List<Long> ids = Lists.newArrayList ();
        Connection con = getConnection ();
        try
        {
            String sql = "SELECT \"id\" FROM \"searchrequest\" WHERE \"filtername\" LIKE ?";
            PreparedStatement statement = con.prepareStatement ( setSql ( con, sql ) );
            statement.setString ( 1, "%[" + projectKey + "]%" );
            ResultSet resultSet = statement.executeQuery ();
            while ( resultSet.next () )
            {
                ids.add ( resultSet.getLong ( 1 ) );
            }

            return ids;
        }
        catch ( SQLException e )
        {
            e.printStackTrace ();
        }
        finally
        {
            closeConnection ( con );
        }

        return Lists.newArrayList ();
    }

    /**
     * Wraps createStatement so callers don't have to handle its checked exception.
     */
    private Statement getStatement ( Connection con )
    {
        assert con != null;
        try
        {
            return con.createStatement ();
        }
        catch ( SQLException e )
        {
            throw new RuntimeException ( "unable to create sql statement" );
        }
    }

    private void closeConnection ( Connection con )
    {
        assert con != null;
        try
        {
            con.close ();
        }
        catch ( SQLException e )
        {
            throw new RuntimeException ( "unable to close database connection" );
        }
    }

    /**
     * Runs one complete UPDATE with no parameters. Returns true when at least one row changed, and
     * false when none did or the statement failed.
     */
    private boolean updateCall ( String sql )
    {
        Connection con = getConnection ();
        try
        {
            Statement statement = getStatement ( con );
            return statement.executeUpdate ( setSql ( con, sql ) ) > 0;
        }
        catch ( SQLException e )
        {
            e.printStackTrace ();
        }
        finally
        {
            closeConnection ( con );
        }

        return false;

    }

    /**
     * The sql must hold exactly one '?', which is bound to the timestamp text as Types.TIMESTAMP.
     * Converting the string is left to the driver.
     */
    private boolean updateCall ( String sql, String timestamp )
    {
        Connection con = getConnection ();
        try
        {
            PreparedStatement statement = con.prepareStatement ( setSql ( con, sql ) );
            statement.setObject ( 1, timestamp, Types.TIMESTAMP );
            return statement.executeUpdate () > 0;
        }
        catch ( SQLException e )
        {
            e.printStackTrace ();
        }
        finally
        {
            closeConnection ( con );
        }

        return false;
    }

    /**
     * Finds the newest change group of the issue, then sets its created time. The lookup and the
     * update each open and close their own connection, one after the other.
     */
    public boolean setChangeGroupCreatedDate ( Long issueId, String date )
    {
        // issueId + "" turns the Long into the String that getLastChangeGroupFor takes. That value
        // is bound there as BIGINT.
        return updateCall ( String.format ( "UPDATE \"changegroup\" SET \"created\" = ? WHERE \"id\" = %s", getLastChangeGroupFor ( issueId + "" ) ), date );
    }

    /**
     * Orders the issue's change groups by id, descending, and reads only the first row, so the
     * largest id wins. For ids 10, 12 and 11 it returns 12. Returns null on SQLException.
     */
    public Long getLastChangeGroupFor ( String issueId )
    {
        Connection con = getConnection ();
        try
        {
            String sql = "SELECT \"id\" FROM \"changegroup\"  WHERE \"issueid\" = ? ORDER BY \"id\" DESC";
            PreparedStatement statement = con.prepareStatement ( setSql ( con, sql ) );
            statement.setObject ( 1, issueId, Types.BIGINT );
            ResultSet resultSet = statement.executeQuery ();
            resultSet.next ();
            return resultSet.getLong ( 1 );
        }
        catch ( SQLException e )
        {
            e.printStackTrace ();
        }
        finally
        {
            closeConnection ( con );
        }

        return null;
    }

    /**
     * Leaves the sql unchanged for every database except H2.
     */
    protected String setSql ( Connection con, String sql ) throws SQLException
    {
        if ( isH2 ( con ) )
        {
            // If we are using H2 then the sql has to be uppercase so we remove any quotes and up case it
            return sql.replace ( "\"", "" ).toUpperCase ();
        }

        return sql;
    }

    /**
     * Sets the created column of the issue row to the given date.
     */
    public boolean setIssueCreatedDate ( Long issueId, String date ) throws Exception
    {
        return setIssueDate ( issueId, date, CREATED );
    }

    /**
     * Sets the updated column of the issue row to the given date.
     */
    public boolean setIssueUpdateDate ( Long issueId, String date ) throws Exception
    {
        return setIssueDate ( issueId, date, UPDATED );
    }

    /**
     * The column name and the issue id are formatted into the SQL text. Only the date is bound as
     * a parameter.
     */
    private boolean setIssueDate ( Long issueId, String date, String field ) throws Exception
    {

        return updateCall ( String.format ( "UPDATE \"jiraissue\" SET \"%s\" = ? WHERE \"id\" = %s", field, issueId ), date );

    }

    /**
     * Deletes a team's plan allocations and the workflow rows that point at them. Workflow rows go
     * first because their delete finds its targets through a subquery on the allocations; with the
     * allocations deleted first, that subquery would match nothing and the workflow rows would
     * stay. SQLException reaches the caller here.
     */
    public void deleteAllTeamPlanItem ( int teamId, String user ) throws SQLException
    {
        Connection con = getConnection ();
        try
        {

            String allocationClause = String.format ( "FROM \"AO_2D3BEA_PLAN_ALLOCATION\" WHERE \"SCOPE_TYPE\"='%s' AND \"SCOPE_ID\"= %s", "TEAM", teamId );

            // A blank or null user means every allocation of the team. Otherwise the assignee key
            // is matched with LIKE "%user%", so "bob" also matches "bobby".
            boolean filterByUser = !StringUtils.isBlank ( user );
            if ( filterByUser )
            {
                allocationClause += " AND \"ASSIGNEE_KEY\" LIKE ?";
            }

            String formatQuery = String.format ( "DELETE FROM \"AO_2D3BEA_WORKFLOW\" WHERE \"ALLOCATION_ID\" in (SELECT \"ID\" %s) AND \"ID\">0", allocationClause );
            System.out.println ( formatQuery );

            PreparedStatement workflowDelete = con.prepareStatement ( formatQuery );
            if ( filterByUser )
            {
                workflowDelete.setString ( 1, "%" + user + "%" );
            }
            workflowDelete.execute ();

            // The same clause gets a DELETE prefix, which gives "DELETE FROM ... WHERE ...". The
            // user filter is again parameter 1.
            PreparedStatement allocationDelete = con.prepareStatement ( String.format ( "DELETE %s", allocationClause ) );
            if ( filterByUser )
            {
                allocationDelete.setString ( 1, "%" + user + "%" );
            }
            allocationDelete.execute ();

        }
        finally
        {
            closeConnection ( con );
        }
    }

    public boolean setBaseLineCreationDate ( String date, Long baselineId ) throws SQLException
    {
        // Binds the date to the baseline's CREATED column. The baseline id is formatted into the
        // text.
        return updateCall ( String.format ( "UPDATE \"AO_2D3BEA_BASELINE\" SET \"CREATED\" = ? WHERE \"ID\" = %s", baselineId ), date );
    }

    /**
     * Inserts a workload scheme, reads back its generated id by name, then inserts one day row per
     * map entry: the key is the day and the value is hours. Returns the scheme id, or -1 on
     * SQLException. setSql runs before String.format. On H2 it upper-cases "%s" to "%S", which
     * still formats each argument, but as upper-case text: "false" would become "FALSE".
     */
    public Integer createWorkloadScheme ( final String schemeName, Map<Integer, Double> workload ) throws SQLException
    {
        Connection con = getConnection ();
        try
        {
            String sql = setSql ( con, "INSERT INTO \"%s_WL_SCHEME\" (\"DEFAULT_SCHEME\",\"DESCRIPTION\",\"NAME\") VALUES(%s, ?, ?)" );
            // DEFAULT_SCHEME is written as the literal false on PostgreSQL and as 0 on other
            // databases.
            PreparedStatement schemeInsert = con.prepareStatement ( String.format ( sql, "AO_013613", isPostgres ( con ) ? "false" : "0" ) );
            schemeInsert.setString ( 1, "Desc " + schemeName );
            schemeInsert.setString ( 2, schemeName );
            schemeInsert.execute ();

            // Runs on the same connection, so it sees the row just inserted. If several schemes
            // share the name, the first row returned is used.
            Integer schemeId = getWorkloadSchemeId ( con, schemeName );

            for ( Map.Entry<Integer, Double> entry : workload.entrySet () )
            {
                Integer dayOfWeek = entry.getKey ();
                Double timeInHours = entry.getValue ();

                sql = setSql ( con, "INSERT INTO \"%s_WL_SCHEME_DAY\" (\"DAY\",\"REQUIRED_SECONDS\",\"WORKLOAD_SCHEME_ID\") VALUES(%s, %s,%s)" );
                // Hours become whole seconds, rounded. 7.5 gives 27000, and 7.9999 gives 28799.64,
                // which rounds to 28800.
                long seconds = Math.round ( timeInHours * 3600 );
                getStatement ( con ).execute ( String.format ( sql, "AO_013613", dayOfWeek, seconds, schemeId ) );
            }

            return schemeId;
        }
        catch ( SQLException e )
        {
            e.printStackTrace ();
        }
        finally
        {
            closeConnection ( con );
        }

        return -1;
    }

    /**
     * Case-insensitive substring test, so a product name such as "PostgreSQL" matches.
     */
    private boolean isPostgres ( Connection con ) throws SQLException
    {
        return con.getMetaData ().getDatabaseProductName ().toLowerCase ().contains ( "postgres" );
    }

    /**
     * Reads only the first matching row. Any SQLException goes to the caller.
     */
    private int getWorkloadSchemeId ( Connection con, String name ) throws SQLException
    {
        String sql = "SELECT \"ID\" FROM \"AO_013613_WL_SCHEME\" WHERE \"NAME\" =  ?";
        PreparedStatement statement = con.prepareStatement ( setSql ( con, sql ) );
        statement.setString ( 1, name );
        ResultSet resultSet = statement.executeQuery ();
        resultSet.next ();
        return resultSet.getInt ( 1 );
    }

    /**
     * True only when the product name equals "H2", ignoring case.
     */
    private boolean isH2 ( Connection con ) throws SQLException
    {
        String databaseProductName = con.getMetaData ().getDatabaseProductName ();
        if ( "H2".equalsIgnoreCase ( databaseProductName ) )
        {
            return true;
        }
        return false;
    }
}
