/*
 * Totals one report period: the team subtree is totalled first, then its sums are added into this
 * node.
 */
package com.pridedor.folio.web.rest.folio.report.workload;

import com.pridedor.folio.util.I18n;

import javax.xml.bind.annotation.XmlElement;

public class WorkloadPeriodEntry extends WorkloadEntry {
    @XmlElement
    public String displayFrom;
    @XmlElement
    public String displayTo;
    @XmlElement
    public String key;
    @XmlElement
    public WorkloadTeamEntry team;
    @XmlElement
    public WorkloadEntry unassigned;

    public void updateTotals(I18n i18n, String urlJql) {
        if(team != null) {
            team.updateTotals(i18n, urlJql);
            aggregate(team);
        }

        // Unassigned work adds only issue keys here, not hours, and links are built last so they
        // include those keys.
        if (unassigned != null) {
            setIssueKeys(unassigned);
            unassigned.buildUrl(urlJql);
        }
        buildUrl(urlJql);
    }
}
