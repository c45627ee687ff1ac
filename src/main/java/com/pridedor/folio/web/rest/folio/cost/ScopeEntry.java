/*
 * Builds a serializable scope summary from per-issue-type statistics. The public constructor
 * stores the i18n helper and the earned-value resolver, which name the earned-value measure and
 * format each earned-value amount. Each addIssueTypeEntry call appends an IssueTypeEntry and adds
 * its numbers to the scope totals. Capacity and planned hours are set separately, and isCanPlan
 * compares planned hours with the summed original estimate.
 */
package com.pridedor.folio.web.rest.folio.cost;

import com.google.common.collect.Lists;
import com.pridedor.folio.service.jira.IssueTypeStats;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.jira.collectors.earnedvalue.IssueCountBased;
import com.pridedor.folio.service.jira.collectors.earnedvalue.TimeTrackingBased;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.FolioEntry;
import com.pridedor.folio.web.rest.folio.SavedFilterEntry;

import java.math.BigDecimal;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ScopeEntry extends RestTemplate {
    @XmlElement
    public List<IssueTypeEntry> issueTypes = Lists.newArrayList();

    @XmlElement
    public FolioEntry folio;
    @XmlElement
    public SavedFilterEntry currentFilter;
    @XmlElement
    public String earnedValueName;
    @XmlElement
    public int totalIssueCount;
    @XmlElement
    public int assignedCount;
    @XmlElement
    public int totalAssignedCount;
    @XmlElement
    public int positionCount;
    @XmlElement
    public String totalEarnedValueUnits;
    @XmlElement
    public String navigatorUrl;

    /**
     * The decimal totals start at zero so addIssueTypeEntry can add to them directly.
     */
    @XmlElement
    private BigDecimal originalEstimate = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal remainingEstimate = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal earnedValueUnits = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal capacity = BigDecimal.ZERO;
    @XmlElement
    private BigDecimal plannedHours = BigDecimal.ZERO;

    /**
     * Helpers used only while building; kept out of serialized output.
     */
    @XmlTransient
    private I18n i18n;
    @XmlTransient
    private EarnedValueResolver resolver;

    /**
     * Leaves the helpers null, so addIssueTypeEntry would fail on an entry made this way; build
     * entries with the public constructor.
     */
    private ScopeEntry() {

    }

    public ScopeEntry(I18n i18n, EarnedValueResolver resolver) {
        this.i18n = i18n;
        this.resolver = resolver;
        this.earnedValueName = resolver.getName(i18n);
        // Formats the zero starting total so this field is filled before any issue type is added.
        this.totalEarnedValueUnits = resolver.getFormattedValue(i18n, this.earnedValueUnits);
    }

    public void addIssueTypeEntry(String name, String iconUrl, String navigatorUrl, IssueTypeStats stats) {
        IssueTypeEntry entry = new IssueTypeEntry();
        entry.name = name;
        entry.iconUrl = iconUrl;
        entry.issueCount = stats.getIssueCount();
        entry.assignedCount = stats.getAssignedCount();
        entry.originalEstimate = stats.getOriginalEstimate();
        entry.remainingEstimate = stats.getRemainingEstimate();
        // The per-type value is stored formatted, while the raw amount is what gets added to the
        // scope total below.
        entry.earnedValueUnits = resolver.getFormattedValue(i18n, stats.getEarnedValueUnit());
        entry.navigatorUrl = navigatorUrl;
        originalEstimate = originalEstimate.add(stats.getOriginalEstimate());
        remainingEstimate = remainingEstimate.add(stats.getRemainingEstimate());
        earnedValueUnits = earnedValueUnits.add(stats.getEarnedValueUnit());
        // Formatted again after each add so the text always matches the running sum.
        totalEarnedValueUnits = resolver.getFormattedValue(i18n, earnedValueUnits);
        totalIssueCount += stats.getIssueCount();
        totalAssignedCount += stats.getAssignedCount();
        issueTypes.add(entry);
    }

    public void setCapacity(BigDecimal capacity) {
        this.capacity = capacity;
    }

    public void setPlannedHours(BigDecimal plannedHours) {
        this.plannedHours = plannedHours;
    }

    /**
     * True only while planned hours are strictly below the summed original estimate; for example,
     * 30 planned against 40 estimated gives true, and 40 against 40 gives false.
     */
    public boolean isCanPlan() {
        return plannedHours.compareTo(originalEstimate) < 0;
    }

    public boolean isIssueCountBased() {
        return resolver instanceof IssueCountBased;
    }

    public boolean isOriginalEstimateBased() {
        return resolver instanceof TimeTrackingBased;
    }
}
