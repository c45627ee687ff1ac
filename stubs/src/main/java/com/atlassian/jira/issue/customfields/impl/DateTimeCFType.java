// Stand-in for Jira's DateTimeCFType: a custom field type holding a date and time (ISO 8601 as text).
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

import java.sql.Timestamp;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeCFType extends AbstractSingleFieldType<Date>
{
    public DateTimeCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        super(customFieldValuePersister, genericConfigManager);
    }

    @Override
    public Date getSingularObjectFromString(String text)
    {
        // Reads ISO text only; Jira reads the date-time-picker format.
        return text == null || text.trim().isEmpty() ? null : new Timestamp(DateTime.parse(text.trim()).getMillis());
    }
}
