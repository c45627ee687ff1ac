// Stand-in for Jira's TimeTrackingStatisticsMapper: reads a time tracking field (seconds) of the stand-in's issue index.
package com.atlassian.jira.issue.statistics;

public class TimeTrackingStatisticsMapper
{
    private final String documentConstant;

    public TimeTrackingStatisticsMapper(String documentConstant)
    {
        this.documentConstant = documentConstant;
    }

    public String getDocumentConstant()
    {
        return documentConstant;
    }

    /** The seconds held in the index field, or null when the text is no number. */
    public Object getValueFromLuceneField(String documentValue)
    {
        try
        {
            return documentValue == null ? null : Long.valueOf(documentValue.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
