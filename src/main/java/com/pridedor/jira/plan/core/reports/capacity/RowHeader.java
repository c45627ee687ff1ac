package com.pridedor.jira.plan.core.reports.capacity;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Row header of the capacity report: the member's display name and team member id.
 */
public class RowHeader {
    /**
     * Final and set only in the constructor, so a header never changes once built.
     */
    @XmlAttribute
    private final String name;

    @XmlAttribute
    private final int id;

    public RowHeader(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
