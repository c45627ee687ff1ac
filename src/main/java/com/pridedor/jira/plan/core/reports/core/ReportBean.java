/*
 * A generic report table that can be written as XML: a header row of column labels of type U, body
 * rows each labelled by S and holding cells of type T, and an untyped footer row.
 */
package com.pridedor.jira.plan.core.reports.core;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ReportBean<T, S, U> {

    @XmlAttribute
    private ReportRowBean<Object, U> header;

    @XmlAttribute
    private List<ReportRowBean<S, T>> rows;

    @XmlAttribute
    private ReportRowBean footer;

    public ReportBean(ReportRowBean<Object, U> header, List<ReportRowBean<S, T>> rows, ReportRowBean footer) {
        this.header = header;
        this.rows = rows;
        this.footer = footer;
    }

    public ReportRowBean<Object, U> getHeader() {
        return header;
    }

    public List<ReportRowBean<S, T>> getRows() {
        return rows;
    }

    public ReportRowBean getFooter() {
        return footer;
    }

    /**
     * Indexes by row, then column; an index outside either list throws IndexOutOfBoundsException.
     */
    public T entryAt(int row, int col) {
        return rows.get(row).getColumns().get(col);
    }

}
