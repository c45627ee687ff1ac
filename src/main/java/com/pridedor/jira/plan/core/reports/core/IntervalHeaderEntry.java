/*
 * Describes one header column of an interval report: its label, whether it holds the current
 * moment, and its start and end, all exposed as XML attributes.
 */
package com.pridedor.jira.plan.core.reports.core;

import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class IntervalHeaderEntry {
    @XmlAttribute
    private final String value;

    @XmlAttribute
    private final boolean current;

    @XmlAttribute
    private final Date start;

    @XmlAttribute
    private final Date end;

    public IntervalHeaderEntry(String value, Boolean isCurrent, Date start, Date end) {
        this.value = value;
        // Unboxing means a null isCurrent throws NullPointerException.
        this.current = isCurrent;
        this.start = start;
        this.end = end;
    }

    public String getValue() {
        return value;
    }

    public boolean isCurrent() {
        return current;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
