// Part of the Jira host stand-in: the Lucene index of the stand-in's issues, one document per issue with stored text fields
// (dates as Lucene DateTools text at second resolution, UTC; estimates and time spent in seconds; custom fields by id).
package jirahost.issues;

import com.atlassian.jira.bc.project.component.ProjectComponent;
import com.atlassian.jira.issue.customfields.option.Option;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.DateTools;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermInSetQuery;
import org.apache.lucene.store.RAMDirectory;
import org.apache.lucene.util.BytesRef;

public class IssueIndex
{
    public static final String ISSUE_ID = "issue_id";
    public static final String ISSUE_KEY = "key";
    public static final String PROJECT_ID = "projid";
    public static final String PROJECT_KEY = "projkey";
    public static final String ISSUE_TYPE = "type";
    public static final String STATUS = "status";
    public static final String RESOLUTION = "resolution";
    public static final String PRIORITY = "priority";
    public static final String ASSIGNEE = "issue_assignee";
    public static final String REPORTER = "issue_author";
    public static final String LABELS = "labels";
    public static final String COMPONENT = "component";
    public static final String FIX_VERSION = "fixfor";
    public static final String PARENT = "issue_parent";
    public static final String SUMMARY = "summary";
    public static final String CREATED = "created";
    public static final String UPDATED = "updated";
    public static final String DUE_DATE = "duedate";
    public static final String RESOLUTION_DATE = "resolutiondate";
    public static final String ORIGINAL_ESTIMATE = "timeoriginalestimate";
    public static final String REMAINING_ESTIMATE = "timeestimate";
    public static final String TIME_SPENT = "timespent";

    private final IssueStore store;
    private final IndexWriter writer;
    private IndexSearcher searcher;

    IssueIndex(IssueStore store)
    {
        this.store = store;
        try
        {
            // The index lives only in memory, unlike Jira's index, which is kept on disk.
            writer = new IndexWriter(new RAMDirectory(), new IndexWriterConfig(new StandardAnalyzer()));
            writer.commit();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot make the issue index", e);
        }
    }

    /** Dates in the index, e.g. 20240305143000. */
    public static String dateText(Date date)
    {
        return DateTools.dateToString(date, DateTools.Resolution.SECOND);
    }

    synchronized void update(IssueImpl issue)
    {
        try
        {
            writer.updateDocument(new Term(ISSUE_ID, issue.getId().toString()), document(issue));
            searcher = null;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot index " + issue.getKey(), e);
        }
    }

    synchronized void delete(Long issueId)
    {
        try
        {
            writer.deleteDocuments(new Term(ISSUE_ID, issueId.toString()));
            searcher = null;
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot remove issue " + issueId + " from the index", e);
        }
    }

    /** The searcher over the current index (the same one until the next change). */
    public synchronized IndexSearcher searcher()
    {
        if (searcher == null)
        {
            try
            {
                searcher = new IndexSearcher(DirectoryReader.open(writer));
            }
            catch (IOException e)
            {
                throw new IllegalStateException("Cannot open the issue index", e);
            }
        }
        return searcher;
    }

    /** Feeds the documents of the given issues to the collector. */
    public void collect(Collection<Long> issueIds, Collector collector) throws IOException
    {
        List<BytesRef> terms = new ArrayList<BytesRef>();
        for (Long id : issueIds)
        {
            terms.add(new BytesRef(id.toString()));
        }
        searcher().search(new TermInSetQuery(ISSUE_ID, terms), collector);
    }

    private Document document(IssueImpl issue)
    {
        Document document = new Document();
        add(document, ISSUE_ID, issue.getId());
        add(document, ISSUE_KEY, issue.getKey());
        add(document, PROJECT_ID, issue.getProjectId());
        add(document, PROJECT_KEY, issue.getProjectObject().getKey());
        add(document, ISSUE_TYPE, issue.getIssueTypeId());
        add(document, STATUS, issue.getStatusId());
        add(document, RESOLUTION, issue.getResolution() == null ? null : issue.getResolution().getId());
        add(document, PRIORITY, issue.getPriority() == null ? null : issue.getPriority().getId());
        add(document, ASSIGNEE, issue.getAssigneeId());
        add(document, REPORTER, issue.getReporterId());
        for (String label : issue.labels)
        {
            add(document, LABELS, label);
        }
        for (ProjectComponent component : issue.getComponents())
        {
            add(document, COMPONENT, component.getId());
        }
        for (VersionImpl version : issue.getFixVersions())
        {
            add(document, FIX_VERSION, version.getId());
        }
        add(document, PARENT, issue.getParentId());
        add(document, SUMMARY, issue.getSummary());
        add(document, CREATED, issue.getCreated());
        add(document, UPDATED, issue.getUpdated());
        add(document, DUE_DATE, issue.getDueDate());
        add(document, RESOLUTION_DATE, issue.getResolutionDate());
        add(document, ORIGINAL_ESTIMATE, issue.getOriginalEstimate());
        add(document, REMAINING_ESTIMATE, issue.getEstimate());
        add(document, TIME_SPENT, issue.getTimeSpent());
        for (HostCustomField field : store.customFields())
        {
            Object value = field.getValue(issue);
            for (Object each : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value))
            {
                add(document, field.getId(), each instanceof Double ? BigDecimal.valueOf((Double) each).stripTrailingZeros() : each);
            }
        }
        return document;
    }

    private static void add(Document document, String name, Object value)
    {
        if (value != null)
        {
            String text = value instanceof Date ? dateText((Date) value) : value instanceof Option ? ((Option) value).getValue()
                    : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
            // Every value, summary included, is stored as one untokenized StringField, so it
            // matches only as a whole string. Jira analyzes the summary for word search.
            document.add(new StringField(name, text, Field.Store.YES));
        }
    }
}
