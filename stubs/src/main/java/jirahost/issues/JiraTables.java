// Part of the Jira host stand-in: Jira's own tables jiraissue, changegroup and searchrequest in the shared H2, a copy of the issues, change histories and filters held in memory; dates rewritten in them over JDBC (as the plug-in's test support does) are taken back by the issues.
package jirahost.issues;

import com.atlassian.jira.issue.changehistory.ChangeHistory;
import com.atlassian.jira.issue.search.SearchRequest;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Date;

import jirahost.ao.HostDataSource;

import org.apache.log4j.Logger;
import org.h2.api.Trigger;

/**
 * The rows are written when the store changes; an update of CREATED/UPDATED in JIRAISSUE or of CREATED in CHANGEGROUP
 * fires this class as an H2 trigger, which hands the new dates to the store.
 */
public class JiraTables implements Trigger
{
    private static final Logger log = Logger.getLogger(JiraTables.class);
    private static volatile IssueStore store;

    private String table;

    /** Makes the tables and triggers (rows of an earlier run are dropped) and copies the store's issues, changes and filters. */
    static void fill(IssueStore issueStore)
    {
        store = issueStore;
        // Jira's own jiraissue table also holds columns such as SUMMARY, REPORTER and ISSUENUM;
        // this table keeps only these five.
        update("CREATE TABLE IF NOT EXISTS JIRAISSUE (ID BIGINT PRIMARY KEY, PKEY VARCHAR(255), PROJECT BIGINT,"
                + " CREATED TIMESTAMP, UPDATED TIMESTAMP)");
        update("CREATE TABLE IF NOT EXISTS CHANGEGROUP (ID BIGINT PRIMARY KEY, ISSUEID BIGINT, AUTHOR VARCHAR(255), CREATED TIMESTAMP)");
        // Jira's own searchrequest table also has columns such as DESCRIPTION and FAV_COUNT; only
        // these four are kept here.
        update("CREATE TABLE IF NOT EXISTS SEARCHREQUEST (ID BIGINT PRIMARY KEY, FILTERNAME VARCHAR(255), AUTHORNAME VARCHAR(255),"
                + " REQCONTENT VARCHAR(4000))");
        for (String table : new String[] {"JIRAISSUE", "CHANGEGROUP", "SEARCHREQUEST"})
        {
            update("DELETE FROM " + table);
        }
        for (String table : new String[] {"JIRAISSUE", "CHANGEGROUP"})
        {
            update("CREATE TRIGGER IF NOT EXISTS " + table + "_WRITTEN AFTER UPDATE ON " + table + " FOR EACH ROW CALL \""
                    + JiraTables.class.getName() + "\"");
        }
        for (IssueImpl issue : issueStore.issues())
        {
            issue(issue);
            for (ChangeHistory change : issueStore.changes(issue.getId()))
            {
                change(change);
            }
        }
        for (SearchRequest filter : issueStore.filters())
        {
            filter(filter);
        }
    }

    static void issue(IssueImpl issue)
    {
        update("MERGE INTO JIRAISSUE (ID, PKEY, PROJECT, CREATED, UPDATED) KEY (ID) VALUES (?, ?, ?, ?, ?)", issue.getId(),
                issue.getKey(), issue.getProjectId(), issue.getCreated(), issue.getUpdated());
    }

    static void deleted(Long issueId)
    {
        update("DELETE FROM CHANGEGROUP WHERE ISSUEID = ?", issueId);
        update("DELETE FROM JIRAISSUE WHERE ID = ?", issueId);
    }

    static void change(ChangeHistory change)
    {
        update("MERGE INTO CHANGEGROUP (ID, ISSUEID, AUTHOR, CREATED) KEY (ID) VALUES (?, ?, ?, ?)", change.getId(),
                change.getIssueId(), change.getAuthorKey(), change.getTimePerformed());
    }

    static void filter(SearchRequest filter)
    {
        update("MERGE INTO SEARCHREQUEST (ID, FILTERNAME, AUTHORNAME, REQCONTENT) KEY (ID) VALUES (?, ?, ?, ?)", filter.getId(),
                filter.getName(), filter.getOwnerUserName(), filter.getQuery() == null ? null : filter.getQuery().toString());
    }

    private static void update(String sql, Object... parameters)
    {
        try
        {
            HostDataSource.update(HostDataSource.get(), sql, parameters);
        }
        catch (SQLException e)
        {
            log.error("Jira table not written: " + sql, e);
        }
    }

    @Override
    public void init(Connection connection, String schemaName, String triggerName, String tableName, boolean before, int type)
    {
        table = tableName;
    }

    @Override
    public void fire(Connection connection, Object[] oldRow, Object[] newRow)
    {
        IssueStore issues = store;
        if (issues == null || newRow == null)
        {
            return;
        }
        if ("JIRAISSUE".equalsIgnoreCase(table))
        {
            issues.datesWritten(((Number) newRow[0]).longValue(), timestamp(newRow[3]), timestamp(newRow[4]));
        }
        else
        {
            issues.changeDateWritten(((Number) newRow[0]).longValue(), timestamp(newRow[3]));
        }
    }

    private static Timestamp timestamp(Object value)
    {
        return value instanceof LocalDateTime ? Timestamp.valueOf((LocalDateTime) value)
                : value instanceof Date ? new Timestamp(((Date) value).getTime()) : null;
    }
}
