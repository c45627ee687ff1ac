// Stand-in for Jira's OptionsManager: select field choices, in memory.
package com.atlassian.jira.issue.customfields.manager;

import com.atlassian.jira.issue.customfields.option.Option;
import com.atlassian.jira.issue.fields.config.FieldConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class DefaultOptionsManager implements OptionsManager
{
    private final List<Option> options = new CopyOnWriteArrayList<Option>();
    private final AtomicLong nextId = new AtomicLong(10000);

    @Override
    public List<Option> findByOptionValue(String value)
    {
        List<Option> found = new ArrayList<Option>();
        for (Option option : options)
        {
            if (option.getValue().equalsIgnoreCase(value))
            {
                found.add(option);
            }
        }
        return found;
    }

    @Override
    public Option createOption(FieldConfig fieldConfig, Long parentOptionId, Long sequence, String value)
    {
        // fieldConfig, parentOptionId and sequence are ignored, so options have no field, parent
        // or order here, whereas Jira stores all three with the option.
        final Long id = nextId.incrementAndGet();
        Option option = new Option()
        {
            @Override
            public Long getOptionId()
            {
                return id;
            }

            @Override
            public String getValue()
            {
                return value;
            }

            @Override
            public String toString()
            {
                return value;
            }
        };
        options.add(option);
        return option;
    }
}
