/*
 * Describes a folio's overview as a JAXB-annotated view object, and supplies two builders that
 * fill its financial part from an IFolioStatus. FinancialEntryBuilder is created for one status
 * and one CostOrRevenue; each of its with methods reads a value from the status, converts it by
 * the builder's exchange rate and writes it into a single FinancialEntry that build returns.
 * IndicesEntryBuilder collects IndexEntry objects into a list in the order its methods are called,
 * and FinancialEntryBuilder uses it to fill the indexes field. Neither builder copies its result,
 * so later calls change an entry already returned by build.
 */
package com.pridedor.folio.web.rest.folio.overview;

import com.google.common.collect.Lists;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.web.rest.CurrencyEntry;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.comment.CommentEntries;
import com.pridedor.folio.web.rest.folio.forecast.CostEntry;

import java.math.BigDecimal;
import java.util.List;
import java.util.TreeSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.LocalDate;

@XmlRootElement
public class FolioOverviewEntry extends RestTemplate {
    @XmlElement
    public Long folioId;

    @XmlElement
    public String name;

    @XmlElement
    public String description;

    /**
     * Dates here are carried as strings, unlike FinancialEntry.estimatedCompletionDate, which
     * holds epoch milliseconds.
     */
    @XmlElement
    public String startDate;

    @XmlElement
    public String endDate;

    @XmlElement
    public String status;

    @XmlElement
    public CurrencyEntry currency;

    @XmlElement
    public ScopeEntry scope;

    @XmlElement
    public FolioScheduleEntry schedule;

    /**
     * FinancialEntryBuilder can produce this type for either side, choosing its figures by the
     * CostOrRevenue passed to it.
     */
    @XmlElement
    public FinancialEntry costs;

    @XmlElement
    public FinancialEntry revenues;

    @XmlElement
    public ProfitEntry profits;

    @XmlElement
    public StaffEntry staff;

    /**
     * A TreeSet keeps portfolios sorted and holds at most one of any elements that compare as
     * equal, so the PortfolioEntry ordering decides both the order and which duplicates are
     * dropped.
     */
    @XmlElement
    public TreeSet<PortfolioEntry> portfolios;

    @XmlElement
    public CustomFieldGroup customFieldGroup;

    @XmlElement
    public CommentEntries comments;

    @XmlRootElement
    public static class ScopeEntry extends RestTemplate {
        @XmlElement
        public Long filterId;

        @XmlElement
        public String filterQuery;

        @XmlElement
        public Integer issueCount;

        @XmlElement
        public String remainingIssuesQuery;

        @XmlElement
        public Integer remainingIssueCount;

        @XmlElement
        public String completedIssuesQuery;

        @XmlElement
        public Integer completedIssueCount;

        /**
         * Starts empty rather than null so messages can be appended directly.
         */
        @XmlElement
        public List<String> messages = Lists.newArrayList();
    }

    /**
     * When produced by FinancialEntryBuilder, each field stays null until its matching with method
     * runs, and amounts are already multiplied by the builder's exchange rate.
     */
    @XmlRootElement
    public static class FinancialEntry extends RestTemplate {

        /**
         * Set by withActualToDate from the status's current actual value.
         */
        @XmlElement
        public BigDecimal toDate;

        @XmlElement
        public BigDecimal totalPlanned;

        @XmlElement
        public BigDecimal plannedToDate;

        @XmlElement
        public List<CostEntry> plannedOverTime;

        /**
         * Estimate at completion, set by withEstimatedFutureActual; totalActualEstimated below
         * holds the known estimate at completion instead, set by withKnownFutureActual.
         */
        @XmlElement
        public BigDecimal totalActual;

        @XmlElement
        public BigDecimal totalActualEstimated;

        @XmlElement
        public List<CostEntry> actualOverTime;

        @XmlElement
        public BigDecimal earnToDate;

        /**
         * Set from getTotalPlannedCostEvm, so it can differ from totalPlanned, which comes from
         * getTotalPlannedCost.
         */
        @XmlElement
        public BigDecimal totalToEarn;

        @XmlElement
        public List<CostEntry> earnedOverTime;

        @XmlElement
        public List<IndexEntry> indexes;

        /**
         * Stays null until withNote receives a non-null note.
         */
        @XmlElement
        public List<NoteEntry> notes;

        /**
         * Epoch milliseconds, set by withEstimatedCompletionDate.
         */
        @XmlElement
        public Long estimatedCompletionDate;
    }

    /**
     * Fluent builder around one FinancialEntry; each with method fills one field, or two for the
     * grouped ones, and returns the same builder so calls can be chained in any order.
     */
    public static class FinancialEntryBuilder {

        private IFolioStatus folioStatus;

        private CostOrRevenue costOrRevenue;

        /**
         * The constructor always overwrites this default; the rate must be non-null whenever a
         * non-null amount is converted, because convertIfNeeded calls equals on it.
         */
        private BigDecimal exchangeRate = BigDecimal.ONE;

        /**
         * The single entry being filled; build hands out this same object.
         */
        private FinancialEntry financialEntry = new FinancialEntry();

        private FinancialEntryBuilder(IFolioStatus folioStatus, CostOrRevenue costOrRevenue, BigDecimal exchangeRate) {
            this.folioStatus = folioStatus;
            this.costOrRevenue = costOrRevenue;
            this.exchangeRate = exchangeRate;
        }

        public static FinancialEntryBuilder aFinancialEntryFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            return new FinancialEntryBuilder(folioStatus, costOrRevenue, BigDecimal.ONE);
        }

        public static FinancialEntryBuilder aFinancialEntryFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue,
                                                               BigDecimal exchangeRate) {
            return new FinancialEntryBuilder(folioStatus, costOrRevenue, exchangeRate);
        }

        /**
         * Returns a builder with a rate of one and no fields set yet, exactly as
         * aFinancialEntryFor does.
         */
        public static FinancialEntryBuilder anEmptyFinancialEntryFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            return aFinancialEntryFor(folioStatus, costOrRevenue);
        }

        public static FinancialEntryBuilder aCompleteFinancialEntryFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            return aCompleteFinancialEntryFor(folioStatus, costOrRevenue, BigDecimal.ONE);
        }

        /**
         * Fills toDate, totalActual, totalPlanned, plannedToDate, earnToDate and totalToEarn, then
         * one kind of index list; over-time series, totalActualEstimated, notes and
         * estimatedCompletionDate are left for the caller to add.
         */
        public static FinancialEntryBuilder aCompleteFinancialEntryFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue, BigDecimal exchangeRate) {
            FinancialEntryBuilder financialEntryBuilder = aFinancialEntryFor(folioStatus, costOrRevenue, exchangeRate)
                .withActual()
                .withPlanned()
                .withEarned();

            // With full EVM data the list holds the cost status index followed by CPI and TCPI,
            // when earned values exist and those indices are defined.
            if (folioStatus.isAllEvm()) {
                financialEntryBuilder = financialEntryBuilder.withAllCostIndices();
            } else {
                // Without full EVM data only the cost status index is computed
                financialEntryBuilder = financialEntryBuilder.withCostStatusIndex();
            }

            return financialEntryBuilder;
        }

        /**
         * The two steps write different fields, so their order does not affect the result.
         */
        public FinancialEntryBuilder withActual() {
            return withActualToDate().withEstimatedFutureActual();
        }

        public FinancialEntryBuilder withActualToDate() {
            financialEntry.toDate = convertIfNeeded(folioStatus.getCurrentActualValue(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withEstimatedFutureActual() {
            financialEntry.totalActual = convertIfNeeded(folioStatus.getEstimateAtCompletion(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withKnownFutureActual() {
            financialEntry.totalActualEstimated = convertIfNeeded(folioStatus.getKnownEstimateAtCompletion(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withActualOverTime() {
            financialEntry.actualOverTime = CostEntry.costEntriesFrom(convertIfNeeded(folioStatus.getAllCostsOverTime(costOrRevenue)));
            return this;
        }

        public FinancialEntryBuilder withPlanned() {
            return withTotalPlanned().withPlannedToDate();
        }

        public FinancialEntryBuilder withPlannedOverTime() {
            financialEntry.plannedOverTime = CostEntry.costEntriesFrom(convertIfNeeded(folioStatus.getPlannedCostOverTime(costOrRevenue)));
            return this;
        }

        public FinancialEntryBuilder withTotalPlanned() {
            financialEntry.totalPlanned = convertIfNeeded(folioStatus.getTotalPlannedCost(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withPlannedToDate() {
            financialEntry.plannedToDate = convertIfNeeded(folioStatus.getCurrentPlannedCost(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withEarned() {
            return withCurrentEarnedValue().withTotalToEarn();
        }

        public FinancialEntryBuilder withEarnedOverTime() {
            financialEntry.earnedOverTime = CostEntry.costEntriesFrom(convertIfNeeded(folioStatus.getEarnedValuesOverTime(costOrRevenue)));
            return this;
        }

        public FinancialEntryBuilder withCurrentEarnedValue() {
            financialEntry.earnToDate = convertIfNeeded(folioStatus.getCurrentEarnedValue(costOrRevenue));
            return this;
        }

        public FinancialEntryBuilder withTotalToEarn() {
            financialEntry.totalToEarn = convertIfNeeded(folioStatus.getTotalPlannedCostEvm(costOrRevenue));
            return this;
        }

        /**
         * Each index method replaces the indexes list rather than appending, so after
         * withAllCostIndices followed by withCostStatusIndex only the single status index remains.
         */
        public FinancialEntryBuilder withAllCostIndices() {
            financialEntry.indexes = IndicesEntryBuilder.costIndicesFor(folioStatus, costOrRevenue).build();
            return this;
        }

        public FinancialEntryBuilder withCostStatusIndex() {
            financialEntry.indexes = IndicesEntryBuilder.costStatusIndexFor(folioStatus, costOrRevenue).build();
            return this;
        }

        /**
         * Null notes are ignored; the list is created on first use and keeps duplicates in call
         * order.
         */
        public FinancialEntryBuilder withNote(NoteEntry note) {
            if (note == null) {
                return this;
            }
            if (financialEntry.notes == null) {
                financialEntry.notes = Lists.newArrayList();
            }
            financialEntry.notes.add(note);
            return this;
        }

        /**
         * Returns the live entry, not a copy, so further with calls still change it.
         */
        public FinancialEntry build() {
            return financialEntry;
        }

        /**
         * BigDecimal.equals compares scale too: a rate of 1 returns the amount untouched, but a
         * rate of 1.00 is not equal to ONE and goes through MathUtils.multiply with 2 as its last
         * argument, just as a rate of 1.1 does.
         */
        private BigDecimal convertIfNeeded(BigDecimal amount) {
            return amount == null ? null
                : (exchangeRate.equals(BigDecimal.ONE) ? amount : MathUtils.multiply(amount, exchangeRate, 2));
        }

        /**
         * Unlike the BigDecimal overload, a series is always passed through convert, even at a
         * rate of one.
         */
        private CostOverTime convertIfNeeded(CostOverTime amountOverTime) {
            return amountOverTime == null ? null : amountOverTime.convert(exchangeRate);
        }

        /**
         * Prefers the status's estimated date and falls back to the folio's planned end date; if
         * both are null the field keeps its previous value. Joda's LocalDate.toDate gives midnight
         * of that day in the JVM's default time zone, so the milliseconds depend on that zone.
         */
        public FinancialEntryBuilder withEstimatedCompletionDate() {
            LocalDate estimatedCompletionDate = folioStatus.getEstimatedCompletionDate(costOrRevenue);
            if (estimatedCompletionDate != null) {
                financialEntry.estimatedCompletionDate = estimatedCompletionDate.toDate().getTime();
            } else {
                LocalDate plannedEndDate = folioStatus.getFolio().getEndDate();
                if (plannedEndDate != null) {
                    financialEntry.estimatedCompletionDate = plannedEndDate.toDate().getTime();
                }
            }

            return this;
        }
    }

    /**
     * Collects IndexEntry objects in call order for one status and CostOrRevenue; the list is
     * created by the first with method, so build returns null only if none ran, which each static
     * factory here prevents.
     */
    public static class IndicesEntryBuilder {

        private List<IndexEntry> indexes;

        private IFolioStatus folioStatus;

        private CostOrRevenue costOrRevenue;

        private IndicesEntryBuilder(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            this.folioStatus = folioStatus;
            this.costOrRevenue = costOrRevenue;
        }

        public static IndicesEntryBuilder costIndicesFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            return new IndicesEntryBuilder(folioStatus, costOrRevenue)
                .withCostIndices();
        }

        public static IndicesEntryBuilder costStatusIndexFor(IFolioStatus folioStatus, CostOrRevenue costOrRevenue) {
            return new IndicesEntryBuilder(folioStatus, costOrRevenue)
                .withCostStatusIndex();
        }

        public static IndicesEntryBuilder scheduleIndicesFor(IFolioStatus folioStatus) {
            // By definition, schedule indices are not costOrRevenue-specific
            return new IndicesEntryBuilder(folioStatus, CostOrRevenue.COSTS)
                .withScheduleIndices();
        }

        /**
         * Adds SV, SPI, TEAC and TETC in that order, skipping any undefined, and only when the
         * status has earned values; otherwise the list stays empty but non-null.
         */
        public IndicesEntryBuilder withScheduleIndices() {
            if (indexes == null) {
                indexes = Lists.newArrayList();
            }
            if (folioStatus.isWithEarned()) {
                addIndexIfDefined(indexes, folioStatus.getSVIndex(costOrRevenue));
                addIndexIfDefined(indexes, folioStatus.getSPIIndex(costOrRevenue));
                addIndexIfDefined(indexes, folioStatus.getTEACIndex(costOrRevenue));
                addIndexIfDefined(indexes, folioStatus.getTETCIndex(costOrRevenue));
            }
            return this;
        }

        /**
         * The status index goes first and also creates the list that addIndexIfDefined writes
         * into; CPI and TCPI follow only when earned values exist.
         */
        public IndicesEntryBuilder withCostIndices() {
            withCostStatusIndex();

            if (folioStatus.isWithEarned()) {
                addIndexIfDefined(indexes, folioStatus.getCPIIndex(costOrRevenue));
                addIndexIfDefined(indexes, folioStatus.getTCPIIndex(costOrRevenue));
            }
            return this;
        }

        /**
         * Appends without checking for an existing status index, so calling it twice yields two
         * entries.
         */
        public IndicesEntryBuilder withCostStatusIndex() {
            if (indexes == null) {
                indexes = Lists.newArrayList();
            }
            indexes.add(buildCostStatusIndex());
            return this;
        }

        /**
         * Unlike the optional indices, a missing value here becomes a zero entry with status na;
         * the index object itself must be non-null, since zeroIfNull reads its value.
         */
        private IndexEntry buildCostStatusIndex() {
            return IndexEntry.zeroIfNull(folioStatus.getCostStatusIndex(costOrRevenue));
        }

        /**
         * Skips both a null index and one whose value is null, so these indices are simply absent
         * rather than zeroed.
         */
        protected void addIndexIfDefined(List<IndexEntry> indexes, Index index) {
            if (index != null && index.getValue() != null) {
                indexes.add(new IndexEntry(index));
            }
        }

        public List<IndexEntry> build() {
            return indexes;
        }
    }
}
