/*
 * Pairs a row label of type U with its ordered cells of type T; the header and footer rows pass a
 * null label.
 */
package com.pridedor.jira.plan.core.reports.core;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;

public class ReportRowBean<U, T> {

    @XmlElement
    private U header;

    @XmlElement
    private List<T> columns;

    public ReportRowBean(U header, List<T> columns) {
        this.header = header;
        this.columns = columns;
    }

    public U getHeader() {
        return header;
    }

    public List<T> getColumns() {
        return columns;
    }

}
