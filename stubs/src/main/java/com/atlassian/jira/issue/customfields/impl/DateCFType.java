// Stand-in for Jira's DateCFType: a custom field type holding a date (yyyy-MM-dd as text).
package com.atlassian.jira.issue.customfields.impl;

import com.atlassian.jira.issue.customfields.manager.GenericConfigManager;
import com.atlassian.jira.issue.customfields.persistence.CustomFieldValuePersister;

import java.sql.Timestamp;
import java.util.Date;

import org.joda.time.LocalDate;

public class DateCFType extends AbstractSingleFieldType<Date>
{
    public DateCFType(CustomFieldValuePersister customFieldValuePersister, GenericConfigManager genericConfigManager)
    {
        super(customFieldValuePersister, genericConfigManager);
    }

    @Override
    public Date getSingularObjectFromString(String text)
    {
        // Only ISO text such as yyyy-MM-dd parses here, whereas Jira's DateCFType reads the date
        // picker's format.
        return text == null || text.trim().isEmpty() ? null : new Timestamp(LocalDate.parse(text.trim()).toDate().getTime());
    }
}
