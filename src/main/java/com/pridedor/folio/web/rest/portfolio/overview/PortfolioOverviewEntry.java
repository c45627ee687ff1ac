/*
 * JSON payload for a portfolio overview, plus nested types that make up its parts. The top level
 * carries identity, dates and status as strings, completion, currency, schedule, costs, revenues,
 * profits, staff, parent portfolios, a folio tree and comments. PortfolioStaffEntry is the only
 * nested type with logic: its constructor derives its values from a PortfolioStatus at a given
 * evaluation date. FolioEntry brings a name-then-id comparator, and FinancialSummaryEntry and
 * StaffSummaryEntry regroup parts of the same data for separate responses.
 */
package com.pridedor.folio.web.rest.portfolio.overview;

import com.pridedor.folio.model.portfolio.PortfolioStaff;
import com.pridedor.folio.model.portfolio.PortfolioStatus;
import com.pridedor.folio.model.team.StaffActivityStatus;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.i18n.labels.CommonI18nHelper;
import com.pridedor.folio.service.i18n.labels.Labels;
import com.pridedor.folio.util.format.AmountFormat;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.overview.LinkContextEntry;
import com.pridedor.folio.web.rest.folio.overview.PortfolioEntry;
import com.pridedor.folio.web.rest.folio.overview.ProfitEntry;
import com.pridedor.folio.web.rest.folio.overview.ScheduleEntry;
import com.pridedor.folio.web.rest.folio.overview.StaffEntry;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

@XmlRootElement()
public class PortfolioOverviewEntry extends RestTemplate {

    @XmlElement
    public Long id;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    @XmlElement
    public String startDate;

    @XmlElement
    public String endDate;

    @XmlElement
    public String status;

    @XmlElement
    public String color;

    @XmlElement
    public BigDecimal completionRatio;

    @XmlElement
    public CurrencyEntry currency;

    @XmlElement
    public PortfolioScheduleEntry schedule;

    /**
     * The fully qualified name is needed because this package has its own FolioOverviewEntry
     * class, which would otherwise hide the one that declares FinancialEntry.
     */
    @XmlElement
    public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry costs;

    @XmlElement
    public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry revenues;

    @XmlElement
    public ProfitEntry profits;

    @XmlElement
    public PortfolioStaffEntry staff;

    /**
     * A TreeSet keeps the parent portfolios sorted and drops entries that compare as equal under
     * the set's ordering.
     */
    @XmlElement
    public TreeSet<PortfolioEntry> parentPortfolios;

    /**
     * Each FolioEntry can hold its own folios list, so this field is the root of a tree that may
     * be nested.
     */
    @XmlElement
    public List<FolioEntry> folios;

    @XmlElement
    public CommentEntries comments;

    /**
     * Adds a behind-schedule flag and a days-ahead figure to the inherited ScheduleEntry fields.
     */
    @XmlRootElement()
    public static class PortfolioScheduleEntry extends ScheduleEntry {

        @XmlElement
        public boolean behindSchedule;

        @XmlElement
        public BigDecimal daysAheadSchedule;
    }

    /**
     * Extends RestTemplate rather than ScheduleEntry, so it carries its own day counts, the
     * etcDate as a string, and the schedule and budget flags.
     */
    @XmlRootElement()
    public static class FolioScheduleEntry extends RestTemplate {

        @XmlElement
        public BigDecimal totalWorkingDays;

        @XmlElement
        public BigDecimal remainingDays;

        @XmlElement
        public BigDecimal timeEstimateToCompletionDays;

        @XmlElement
        public boolean behindSchedule;

        @XmlElement
        public BigDecimal daysAheadSchedule;

        @XmlElement
        public String etcDate;

        @XmlElement
        public boolean overBudget;
    }

    @XmlRootElement
    public static class PortfolioStaffEntry extends StaffEntry {

        @XmlElement
        public int overAllocatedCount;

        /**
         * Fills the inherited staff fields and the over-allocation count from the status and its
         * staff at the given evaluation date.
         */
        public PortfolioStaffEntry(FolioUser user, PortfolioStatus portfolioStatus, LocalDate evaluationDate, AmountFormat amountFormat) {
            super();

            PortfolioStaff portfolioStaff = portfolioStatus.getPortfolioStaff();
            // These labels are built for this user and portfolio with the given amount format;
            // they supply both the blur text and the money formatting.
            CommonI18nHelper labels = new CommonI18nHelper(user, portfolioStatus.getPortfolio(), amountFormat);

            // hideSensibleData is computed first because averageWage depends on it. When it is
            // true, the average wage becomes the BLUR label and getAverageWage is not called,
            // while the counts below are still filled.
            this.hideSensibleData = portfolioStatus.hidesSensitiveDataTo(user);
            this.averageWage = hideSensibleData ? labels.get(Labels.BLUR) :
                    labels.toAccountingMoney(portfolioStaff.getAverageWage(evaluationDate));

            // The active and inactive counts depend on the evaluation date, whereas
            // remainingCapacity and workedHours are read from the status without a date.
            StaffActivityStatus teamActivityStatus = portfolioStaff.getTeamActivityStatus(evaluationDate);
            this.activeCount = teamActivityStatus.getActiveCount();
            this.inactiveCount = teamActivityStatus.getInactiveCount();
            this.remainingCapacity = portfolioStatus.getRemainingCapacity();

            this.workedHours = portfolioStatus.getWorkedHours();
            // Only the size of the over-allocated set is kept; the members themselves are not
            // exposed.
            this.overAllocatedCount = portfolioStaff.getOverAllocatedStaffMembersOn(evaluationDate).size();
        }
    }

    @XmlRootElement
    public static class FolioEntry extends RestTemplate {
        /**
         * Orders folios by name ignoring case, and falls back to id when the names match ignoring
         * case. For example, "Beta" versus "alpha" returns a positive value, so alpha sorts first;
         * "Alpha" with id 3 versus "alpha" with id 7 compares ids, so id 3 sorts first. Folios
         * with the same name therefore stay distinct in sorted sets. Both name and id must be
         * non-null, or the comparison throws a NullPointerException.
         */
        public static final transient Comparator<FolioEntry> byNameComparator = new Comparator<FolioEntry>() {
            @Override
            public int compare(FolioEntry folio, FolioEntry otherFolio) {
                if (folio.name.equalsIgnoreCase(otherFolio.name)) {
                    return folio.id.compareTo(otherFolio.id);
                } else {
                    return folio.name.compareToIgnoreCase(otherFolio.name);
                }
            }
        };

        /**
         * JAXB needs a no-argument constructor to create instances.
         */
        public FolioEntry() {
        }

        /**
         * Sets only the two fields the comparator reads. All other fields stay null.
         */
        public FolioEntry(Long id, String name) {
            this.id = id;
            this.name = name;
        }

        @XmlElement
        public Long id;

        @XmlElement
        public LinkContextEntry.FolioType folioType;

        @XmlElement
        public String name;

        @XmlElement
        public String startDate;

        @XmlElement
        public String endDate;

        @XmlElement
        public String status;

        @XmlElement
        public String color;

        @XmlElement
        public BigDecimal weight;

        @XmlElement
        public Boolean withRevenue;

        @XmlElement
        public Boolean withEarned;

        @XmlElement
        public BigDecimal completionRatio;

        @XmlElement
        public FolioScheduleEntry schedule;

        /**
         * Child folios of this folio, which lets the folio tree nest to any depth.
         */
        @XmlElement
        public List<FolioEntry> folios;

        @XmlElement
        public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry cost;

        @XmlElement
        public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry revenue;
    }

    /**
     * Groups the financial parts of the overview (currency, costs, revenues, profits, folios and
     * comments) for a response on their own. Unlike its siblings, it does not extend RestTemplate.
     */
    @XmlRootElement
    public static class FinancialSummaryEntry {

        @XmlElement
        public CurrencyEntry currency;

        @XmlElement
        public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry costs;

        @XmlElement
        public com.pridedor.folio.web.rest.folio.overview.FolioOverviewEntry.FinancialEntry revenues;

        @XmlElement
        public ProfitEntry profits;

        @XmlElement
        public List<FolioEntry> folios;

        @XmlElement
        public CommentEntries comments;
    }

    /**
     * Groups currency, the staff entry and comments for a staff-only response.
     */
    @XmlRootElement
    public static class StaffSummaryEntry extends RestTemplate {

        @XmlElement
        public CurrencyEntry currency;

        @XmlElement
        public PortfolioStaffEntry staff;

        @XmlElement
        public CommentEntries comments;
    }
}
