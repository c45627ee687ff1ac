/*
 * Answers status queries about one folio by combining the folio's own settings with a cost
 * ExpenditureMatrix and an optional revenue ExpenditureMatrix. A CostOrRevenue value picks one of
 * the two matrices through getExpenditureMatrix, and most accessors return null, an empty list or
 * CostOverTime.emptyCosts() when no revenue matrix exists. Earned-value indices and values are
 * read only when the folio is earned-value based, by casting the chosen matrix to EVMMatrix.
 * "Current" figures, remaining capacity and schedule checks are anchored on evaluationDate, often
 * capped by the folio's last active date. forPeriod builds a narrowed copy and carries over the
 * state that the constructor does not take.
 */
package com.pridedor.folio.model.expense.matrix;

import com.atlassian.jira.project.version.Version;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.CostOrRevenue;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.IFolio;
import com.pridedor.folio.model.IFolioStatus;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.model.expense.CostOverTime;
import com.pridedor.folio.model.expense.Payment;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.indexes.CPIIndex;
import com.pridedor.folio.model.indexes.CVIndex;
import com.pridedor.folio.model.indexes.CompletionIndex;
import com.pridedor.folio.model.indexes.Index;
import com.pridedor.folio.model.indexes.IndexType;
import com.pridedor.folio.model.indexes.ProfitabilityIndices;
import com.pridedor.folio.model.indexes.SPIIndex;
import com.pridedor.folio.model.indexes.SVIndex;
import com.pridedor.folio.model.indexes.TCPIIndex;
import com.pridedor.folio.model.indexes.TEACIndex;
import com.pridedor.folio.model.indexes.TETCIndex;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Assignation;
import com.pridedor.folio.model.member.Assignations;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.team.StaffCapacityStatus;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.ScopeIssueStats;
import com.pridedor.folio.util.VersionComparator;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.WageTerm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.joda.time.LocalDate;

import static com.pridedor.folio.model.CostOrRevenue.COSTS;
import static com.pridedor.folio.model.CostOrRevenue.REVENUES;
import static java.math.BigDecimal.ZERO;

public class FolioMatrix implements IFolioStatus, Serializable
{
	/**
	 * Reference day for "current" and "remaining" figures; several methods cap it at the folio's
	 * last active date or move it to the folio start.
	 */
	protected LocalDate evaluationDate;
	protected Folio folio;
	protected FolioUser user;

	/**
	 * Clipped by the constructor so that it never starts before the folio's start date.
	 */
	protected Period period;
	protected ExpenditureMatrix costMatrix;
	/**
	 * May be null; each revenue-aware accessor checks it before delegating.
	 */
	protected ExpenditureMatrix revenueMatrix;

	/**
	 * Cached by getHoursPerDay on first use; null until then.
	 */
	private BigDecimal hoursPerDay;
	/**
	 * Only stored here, read through isUsingISO8061 and copied into narrowed copies by forPeriod.
	 */
	private boolean useISO8061;
	/**
	 * Starts as an empty set ordered by VersionComparator, but setProjectsVersions replaces it
	 * with the caller's set, whose ordering then applies.
	 */
	private Set<Version> projectVersions = new TreeSet<Version>( new VersionComparator());



	public FolioMatrix( FolioUser user, Folio folio, Period period, LocalDate evaluationDate, ExpenditureMatrix costMatrix, ExpenditureMatrix revenueMatrix )
	{
		this.user = user;
		this.folio = folio;
		this.evaluationDate = evaluationDate;
		// The start is the later of the folio start and the requested start, while the end is kept
		// as given. A period that begins before the folio started is therefore moved forward to
		// the folio start. The folio's non-working days are attached to the period.
		this.period = new Period( DateUtils.latest( folio.getStartDate(), period.start() ), period.end(), folio.getNonWorkingDays() );
		this.costMatrix = costMatrix;
		this.revenueMatrix = revenueMatrix;
	}


	@Override
	public FolioMatrix forPeriod( Period period )
	{
		// Each matrix is narrowed on its own, and an absent revenue matrix stays null. The
		// constructor clips the new period to the folio start again.
		final FolioMatrix folioMatrix = new FolioMatrix(
				user, folio, period, evaluationDate,
				costMatrix.forPeriod( period ),
				revenueMatrix != null ? revenueMatrix.forPeriod( period ) : null );
		// Versions and the flag are not constructor arguments, so they must be copied here.
		// Without this the copy would report an empty version set and false. The version set is
		// shared by reference between this object and the copy.
		folioMatrix.setProjectsVersions( getProjectsVersions() );
		folioMatrix.setUseISO8061( isUsingISO8061() );

		return folioMatrix;
	}


	@Override
	public List<Payment> getPlannedPayments( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		// A new list is returned on each call when the matrix is missing, so callers get an empty
		// list rather than null.
		return expenditureMatrix != null ? expenditureMatrix.getPlannedPayments() : new ArrayList<Payment>();
	}


	@Override
	public List<Payment> getActualPayments( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		return expenditureMatrix != null ? expenditureMatrix.getAllActualPayments() : new ArrayList<Payment>();
	}


	public Period getPeriod()
	{
		return period;
	}


	public Period getPeriodToEvaluation()
	{
		// Ends at whichever comes first, the evaluation date or the folio's last active date, so
		// work recorded after the folio stopped is not counted. Unlike the constructor, no
		// non-working days are passed to this period.
		return new Period( period.start(), DateUtils.earliest( evaluationDate, folio.getLastActiveDate() ) );
	}


	public BigDecimal getRealTotalScopeSize()
	{
		return getCostMatrix().getRealTotalScopeSize();
	}


	public BigDecimal getTotalScopeSize()
	{
		return getCostMatrix().getTotalScopeSize();
	}


	@SuppressWarnings ( "unused")
	public BigDecimal getCurrentCompletedScope()
	{
		return getCostMatrix().getCurrentCompletedScope();
	}


	@SuppressWarnings ( "unused")
	@Override
	public BigDecimal getCurrentRemainingScope()
	{
		return getCostMatrix().getCurrentRemainingScope();
	}


	public BigDecimal getCurrentTotalTimeSpent()
	{
		return getCostMatrix().getCurrentTotalTimeSpent();
	}


	@Override
	public CompletionIndex getCompletionIndex()
	{
		return getCostMatrix().getCompletionIndex();
	}


	@SuppressWarnings ( "unused")
	@Override
	public synchronized CompletionIndex getCompletionIndexAsOf( final LocalDate date )
	{
		return getCostMatrix().getCompletionIndexAt( date );
	}


	public BigDecimal getProfitAtCompletion()
	{
		// Revenue EAC minus cost EAC, or null without a revenue matrix. For example, a revenue EAC
		// of 120,000 and a cost EAC of 90,000 give a profit of 30,000.
		return getRevenueMatrix() != null ? getEstimateAtCompletion( REVENUES ).subtract( getEstimateAtCompletion( COSTS ) ) : null;

	}


	@Override
	public BigDecimal getEstimateAtCompletion( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		return expenditureMatrix != null ? getExpenditureMatrix( costOrRevenue ).getEstimatedCostAtCompletion() : null;
	}


	@Override
	public BigDecimal getKnownEstimateAtCompletion( CostOrRevenue costOrRevenue )
	{
		// Takes the last amount of the full costs-over-time series rather than the matrix's own
		// estimate. Without a revenue matrix it reads the final amount of an empty series.
		return getAllCostsOverTime( costOrRevenue ).finalAmount();
	}


	@Override
	public BigDecimal getEstimateAtCompletionOn( final CostOrRevenue type, final LocalDate date )
	{
		// A null date short-circuits before any matrix lookup.
		if (date == null)
		{
			return null;
		}

		final ExpenditureMatrix matrix = getExpenditureMatrix( type );
		return matrix != null ? getExpenditureMatrix( type ).getEstimatedCostAtCompletionAt( date ) : null;
	}


	@SuppressWarnings ( "unused")
	public BigDecimal getActualScopeUnitValue( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix matrix = getExpenditureMatrix( costOrRevenue );
		// Actual value divided by completed scope at 10 decimals, for example 5,000 over 40
		// completed units gives 125. Completed scope always comes from the cost matrix, even when
		// REVENUES is requested.
		return matrix != null ? MathUtils.divide( getExpenditureMatrix( costOrRevenue ).getCurrentActualValue(), getCurrentCompletedScope(), 10 ) : null;
	}


	@Override
	public LocalDate getEstimatedCompletionDate( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix matrix = getExpenditureMatrix( costOrRevenue );
		return matrix != null ? matrix.getEstimatedCompletionDate() : null;

	}


	public BigDecimal getCurrentActualCost( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix matrix = getExpenditureMatrix( costOrRevenue );
		// Reads the all-costs series at evaluationDate instead of the matrix's
		// getCurrentActualValue.
		return matrix != null ? getExpenditureMatrix( costOrRevenue ).getAllCostsOverTime().getValueFor( evaluationDate ) : null;
	}


	@Override
	public CostOverTime getAllCostsOverTime( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix matrix = getExpenditureMatrix( costOrRevenue );
		return matrix != null ? getExpenditureMatrix( costOrRevenue ).getAllCostsOverTime() : CostOverTime.emptyCosts();
	}


	@Override
	public BigDecimal getTotalWorkingDays()
	{
		return getCostMatrix().getTotalWorkingDays();
	}


	@Override
	public BigDecimal getCompletedDays()
	{
		return getCostMatrix().getCompletedDays();
	}


	@Override
	public BigDecimal getRemainingDays()
	{
		// For example, 60 total working days with 45 completed leave 15 remaining.
		return getTotalWorkingDays().subtract( getCompletedDays() );
	}


	@Override
	public WorkingSchedule getWorkingSchedule()
	{
		return getCostMatrix().getWorkingSchedule();
	}


	public boolean isCompleted()
	{
		return getCostMatrix().isCompleted();
	}


	public ExpenditureMatrix getExpenditureMatrix( final boolean revenue )
	{
		// True selects the revenue matrix, which may be null.
		return revenue ? getRevenueMatrix() : getCostMatrix();
	}


	public ExpenditureMatrix getExpenditureMatrix( final CostOrRevenue costOrRevenue )
	{
		// Only REVENUES selects the revenue matrix; COSTS and null both select the cost matrix.
		return getExpenditureMatrix( costOrRevenue == CostOrRevenue.REVENUES );
	}


	public ExpenditureMatrix getCostMatrix()
	{
		return costMatrix;
	}


	public ExpenditureMatrix getRevenueMatrix()
	{
		return revenueMatrix;
	}


	@Override
	public BigDecimal getTolerance()
	{
		// The folio value passes through a double before being rounded half up to two decimals, so
		// 0.125 becomes 0.13. Reserve and contingency below use the same conversion.
		return BigDecimal.valueOf( folio.getTolerance().doubleValue() ).setScale( 2, BigDecimal.ROUND_HALF_UP );
	}


	@Override
	public BigDecimal getReserve()
	{
		return BigDecimal.valueOf( folio.getReserve().doubleValue() ).setScale( 2, BigDecimal.ROUND_HALF_UP );
	}


	@SuppressWarnings ( "unused")
	@Override
	public BigDecimal getContingency()
	{
		return BigDecimal.valueOf( folio.getContingency().doubleValue() ).setScale( 2, BigDecimal.ROUND_HALF_UP );
	}


	@Override
	public Set<Version> getProjectsVersions()
	{
		return projectVersions;
	}


	@Override
	public IFolio getFolio()
	{
		return folio;
	}


	public BigDecimal getCurrentProfit()
	{
		// Without a revenue matrix there is no profit, so null is returned.
		if (getRevenueMatrix() == null)
		{
			return null;
		}
		final BigDecimal currentCost = getCostMatrix().getCurrentActualValue();
		final BigDecimal currentRevenue = getRevenueMatrix().getCurrentActualValue();
		// Current revenue minus current cost, for example 80,000 minus 65,000 gives 15,000.
		return currentRevenue.subtract( currentCost );
	}


	public BigDecimal getHoursPerDay()
	{
		// Computed once from the folio's average and reused, so later changes to the folio's
		// average are not picked up by this instance.
		if (hoursPerDay == null)
		{
			hoursPerDay = BigDecimal.valueOf( folio.getAverageHoursPerDay().doubleValue() );
		}
		return hoursPerDay;
	}


	@Override
	public int getCurrentTeamSize()
	{
		// Counts only the assigned and activated positions of the cost matrix.
		return getAssignedAndActivatedPositions( COSTS ).size();
	}


	@Override
	public BigDecimal getWorkedHours()
	{
		BigDecimal workedHours = ZERO;
		for (final Position staffMember : getAssignedAndActivatedPositions( COSTS ))
		{
			// Each position's worked effort is summed over the period up to evaluation, as built
			// by getPeriodToEvaluation.
			workedHours = workedHours.add( staffMember.getEffort( getPeriodToEvaluation(), folio ).worked().getTotalEffort() );
		}
		return workedHours;
	}


	@Override
	public BigDecimal getRemainingCapacity()
	{
		BigDecimal remainingCapacity = ZERO;
		// Sums the per-member map, so a member whose entry was overwritten in that map contributes
		// only once.
		for (final ResourceCapacity capacity : getRemainingCapacityByUsers().values())
		{
			remainingCapacity = remainingCapacity.add( capacity.inHours() );
		}
		return remainingCapacity;
	}


	@Override
	public Map<String, ResourceCapacity> getRemainingCapacityByUsers()
	{
		final Map<String, ResourceCapacity> remainingCapacities = Maps.newHashMap();

		// Before the folio starts, capacity counts from the folio start date. Otherwise it counts
		// from the day after the earlier of the last active date and the evaluation date, so the
		// evaluation day itself is treated as used.
		final LocalDate forDate = evaluationDate.compareTo( folio.getStartDate() ) < 0
				? folio.getStartDate()
				: DateUtils.plusDays( DateUtils.earliest( folio.getLastActiveDate(), evaluationDate ), 1 );

		// Positions are taken as of the folio's last active date, not the evaluation date. The map
		// is keyed by member, so when one member has several positions the last one in the list
		// wins.
		for (final Position position : getExpenditureMatrix( COSTS ).getAssignedAndActivatedPositionsAsOf( folio.getLastActiveDate() ))
		{
			remainingCapacities.put( position.getMember(), position.getCapacity( forDate, folio ) );
		}
		return remainingCapacities;
	}


	@Override
	public BigDecimal getRemainingBudgetedEffort()
	{
		BigDecimal plannedEffortRemaining = ZERO;
		final List<Position> positions = getExpenditureMatrix( COSTS ).getPlannedPositions();
		// Only the part of the folio period after the evaluation date is counted. When that period
		// is not valid the loop is skipped and zero is returned.
		final Period effortPeriod = folio.getPeriod().after( evaluationDate );
		if (effortPeriod.isValid())
		{
			for (final Position position : positions)
			{
				// Uses planned positions, not assigned ones, so this is budgeted rather than
				// staffed effort.
				final ResourceCapacity effort = position.getCapacity( effortPeriod, folio );
				plannedEffortRemaining = MathUtils.add( plannedEffortRemaining, effort.inHours() );
			}
		}
		return plannedEffortRemaining;
	}


	@SuppressWarnings ( "unused")
	public StaffCapacityStatus getStaffCapacityStatus( final ScopeIssueStats scopeIssueStats )
	{
		return new StaffCapacityStatus( getRemainingCapacityByUsers(), scopeIssueStats );
	}


	@SuppressWarnings ( "unused")
	public BigDecimal getAverageWageToDate( final CostOrRevenue costOrRevenue )
	{
		final List<Wage> wages = Lists.newArrayList();
		final List<Allocation> allocations = Lists.newArrayList();

		// Unlike getRemainingCapacityByUsers, this date is not moved one day forward, so wages and
		// allocations are read on the evaluation day itself.
		final LocalDate forDate = evaluationDate.compareTo( folio.getStartDate() ) < 0
				? folio.getStartDate()
				: DateUtils.earliest( folio.getLastActiveDate(), evaluationDate );

		for (final Position position : getExpenditureMatrix( costOrRevenue ).getAssignedAndActivatedPositions())
		{
			final Wage currentWage = position.getWageFor( forDate );
			final Maybe<Allocation> currentAllocation = position.getAllocationFor( forDate, folio );
			// A position without a wage or an allocation on that date is dropped from both lists,
			// which keeps the two lists index-aligned for the weighting.
			if (currentWage != null && currentAllocation.isDefined())
			{
				wages.add( currentWage );
				allocations.add( currentAllocation.get() );
			}
		}

		// Wages are weighted by their allocations and averaged at four decimals.
		return MathUtils.weightedAverage( WageTerm.wageWeightedByAllocationTerms( wages, allocations ), 4 );
	}


	public boolean isTargetEarnedUnitsForced()
	{
		// Forcing is signalled only by the folio having a targeted unit count set.
		return folio.getTargetedUnits() != null;
	}


	public boolean isCompletionBasedOnDays()
	{
		return folio.isCompletionBasedOnDays();
	}


	@Override
	public boolean isUsingISO8061()
	{
		return useISO8061;
	}


	@Override
	public SVIndex getSVIndex( final CostOrRevenue costOrRevenue )
	{
		return (SVIndex) getIndexForEvaluationDate( IndexType.SVP, costOrRevenue );
	}


	@Override
	public SVIndex getSVIndexAt( final CostOrRevenue costOrRevenue, final LocalDate referenceDate )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		// The EVMMatrix cast is reached only for earned-value folios with a date and a matrix;
		// otherwise null. The CV, CPI and SPI variants below follow the same guard.
		return referenceDate != null && expenditureMatrix != null && folio.isWithEarned()
				? (SVIndex) ((EVMMatrix) expenditureMatrix).getIndices().getIndicesFor( referenceDate ).getIndex( IndexType.SVP )
				: null;
	}


	@Override
	public TEACIndex getTEACIndex( final CostOrRevenue costOrRevenue )
	{
		return (TEACIndex) getIndexForEvaluationDate( IndexType.TEAC, costOrRevenue );
	}


	@Override
	public TETCIndex getTETCIndex( CostOrRevenue costOrRevenue )
	{
		return (TETCIndex) getIndexForEvaluationDate( IndexType.TETC, costOrRevenue );
	}


	@Override
	public TCPIIndex getTCPIIndex( CostOrRevenue costOrRevenue )
	{
		return (TCPIIndex) getIndexForEvaluationDate( IndexType.TCPI, costOrRevenue );
	}


	@Override
	public BigDecimal getEarnedValueFor( final CostOrRevenue costOrRevenue, final Period selectedPeriod )
	{
		// Non-earned-value folios have no earned value, so null is returned before the matrix is
		// cast.
		if (!getFolio().isWithEarned())
		{
			return null;
		}
		else
		{
			final EVMMatrix expenditureMatrix = (EVMMatrix) getExpenditureMatrix( costOrRevenue );
			// A null period means the current earned value is used instead of the value for a
			// chosen period.
			return selectedPeriod != null ? expenditureMatrix.getEarnedValueFor( selectedPeriod ) : getCurrentEarnedValue( costOrRevenue );
		}
	}


	@SuppressWarnings ( "SimplifiableIfStatement")
	@Override
	public boolean hidesSensitiveDataTo( final FolioUser user )
	{
		// The parameter hides the user field. The method returns true as soon as one activated
		// cost position's rates are hidden from this user, and false for an empty team.
		for (final Position teamMember : getAssignedAndActivatedPositions( COSTS ))
		{
			if (!user.canSeeCostRates( folio, teamMember ))
				return true;
		}
		return false;
	}


	@Override
	public BigDecimal getEstimatedWorkingDaysToCompletion()
	{
		final LocalDate estimatedCompletionDate = getExpenditureMatrix( COSTS ).getEstimatedCompletionDate();
		// When the evaluation date is on or after the estimated completion date, zero is
		// returned. Otherwise working days are counted from the day after evaluation up to the
		// estimated completion date.
		if (DateUtils.beforeOrEquals( evaluationDate, estimatedCompletionDate ))
		{
			return BigDecimal.ZERO;
		}
		else
		{
			final WorkingSchedule workingSchedule = getWorkingSchedule().forPeriod( new Period( evaluationDate.plusDays( 1 ), estimatedCompletionDate ) );
			return workingSchedule.countWorkingDays();
		}
	}


	@Nonnull
	@Override
	public CVIndex getCostStatusIndex( CostOrRevenue costOrRevenue )
	{
		// Built from the current actual and progress values with the folio tolerance. Unlike
		// getCVIndex, it does not depend on the folio being earned-value based.
		return new CVIndex( costOrRevenue, getCurrentActualValue( costOrRevenue ), getCurrentProgressValue( costOrRevenue ), getTolerance() );
	}


	@Override
	public CVIndex getCVIndex( final CostOrRevenue costOrRevenue )
	{
		if (folio.isWithEarned())
		{
			return (CVIndex) getIndexForEvaluationDate( IndexType.CVP, costOrRevenue );
		}
		else
		{
			return null;
		}
	}


	@Override
	public CVIndex getCVIndexAt( final CostOrRevenue costOrRevenue, final LocalDate referenceDate )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		return referenceDate != null && expenditureMatrix != null && folio.isWithEarned()
				? (CVIndex) ((EVMMatrix) expenditureMatrix).getIndices().getIndicesFor( referenceDate ).getIndex( IndexType.CVP )
				: null;
	}


	@Override
	public CPIIndex getCPIIndex( final CostOrRevenue costOrRevenue )
	{
		return (CPIIndex) getIndexForEvaluationDate( IndexType.CPI, costOrRevenue );
	}


	@Override
	public CPIIndex getCPIIndexAt( final CostOrRevenue costOrRevenue, final LocalDate referenceDate )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		return referenceDate != null && expenditureMatrix != null && folio.isWithEarned()
				? (CPIIndex) ((EVMMatrix) expenditureMatrix).getIndices().getIndicesFor( referenceDate ).getIndex( IndexType.CPI )
				: null;
	}


	@Override
	public SPIIndex getSPIIndex( final CostOrRevenue costOrRevenue )
	{
		return (SPIIndex) getIndexForEvaluationDate( IndexType.SPI, costOrRevenue );
	}


	@Override
	public SPIIndex getSPIIndexAt( final CostOrRevenue costOrRevenue, final LocalDate referenceDate )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );
		return referenceDate != null && expenditureMatrix != null && folio.isWithEarned()
				? (SPIIndex) ((EVMMatrix) expenditureMatrix).getIndices().getIndicesFor( referenceDate ).getIndex( IndexType.SPI )
				: null;
	}


	private Index getIndexForEvaluationDate( final IndexType indexType, final CostOrRevenue costOrRevenue )
	{
		// For earned-value folios the selected matrix must be present and be an EVMMatrix, since
		// it is cast without a null check. Other folios get null.
		return folio.isWithEarned()
				? ((EVMMatrix) getExpenditureMatrix( costOrRevenue )).getIndicesForEvaluationDate().getIndex( indexType )
				: null;
	}


	public void setUseISO8061( final Boolean useISO8061 )
	{
		// The Boolean is unboxed into a primitive field, so passing null throws a
		// NullPointerException.
		this.useISO8061 = useISO8061;
	}


	public void setProjectsVersions( final Set<Version> projectsVersions )
	{
		// Stores the caller's set itself, replacing the comparator-ordered default.
		projectVersions = projectsVersions;
	}


	@Override
	public ProfitabilityIndices getProfitabilityIndices()
	{
		// Passes this whole status object, so the indices are derived from the accessors above.
		return ProfitabilityIndices.create( this );
	}


	@Override
	public boolean isBehindSchedule()
	{
		// Pending and closed folios are never reported as behind. Otherwise the folio is behind
		// when the cost estimate of completion falls after the folio end date.
		return !folio.isPending() &&
				!folio.isClosed()
				&& getEstimatedCompletionDate( COSTS ).isAfter( folio.getEndDate() );
	}


	@Override
	public BigDecimal getDaysAheadSchedule()
	{
		// Remaining days minus estimated working days to completion, rounded to whole days. For
		// example, 15 remaining days and 12 needed give 3 days ahead, and a negative result means
		// days behind.
		return MathUtils.scaled( MathUtils.subtract( getRemainingDays(), getEstimatedWorkingDaysToCompletion() ), 0 );
	}


	@Override
	public boolean isOverBudget()
	{
		// Only the cost matrix is compared. Actual equal to planned is not over budget.
		return getCostMatrix().getCurrentActualValue().compareTo( getCostMatrix().getCurrentPlannedCost() ) > 0;
	}


	@Override
	public List<Position> getAssignedAndActivatedPositions( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null ? expenditureMatrix.getAssignedAndActivatedPositions() : new ArrayList<Position>();
	}


	@SuppressWarnings ( "unused")
	@Override
	public Map<String, Assignations> getAssignationsPerMember()
	{
		final Map<String, Assignations> assignationsPerMember = Maps.newHashMap();
		for (final Position assignedPosition : getAssignedPositions())
		{
			// Each member maps to an Assignations holding a single Assignation. When a member
			// holds several assigned positions, the last one overwrites the earlier ones.
			assignationsPerMember.put( assignedPosition.getMember(), new Assignations( assignedPosition.getMember(), Lists.newArrayList( new Assignation( folio, assignedPosition ) ) ) );
		}
		return assignationsPerMember;
	}


	@Override
	public boolean isWithEarned()
	{
		return getFolio().isWithEarned();
	}


	@Override
	public boolean isAllEvm()
	{
		return getFolio().isAllEvm();
	}


	@Override
	public String getCurrencyCode()
	{
		return getFolio().getCurrencyCode();
	}


	public List<Position> getAssignedPositions()
	{
		// Taken from the cost matrix only.
		return getExpenditureMatrix( COSTS ).getAssignedPositions();
	}


	@Override
	public CostOverTime getActualCostsOverPeriod( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getActualCostsOverPeriod()
				: CostOverTime.emptyCosts();
	}


	@Override
	public CostOverTime getPlannedCostsOverPeriod( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getPlannedCostsOverPeriod()
				: CostOverTime.emptyCosts();
	}


	@Override
	public CostOverTime getPlannedCostOverTime( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getPlannedCostOverTime()
				: CostOverTime.emptyCosts();
	}


	@Override
	public CostOverTime getEarnedValuesOverPeriod( final CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null && getFolio().isWithEarned()
				? ((EVMMatrix) expenditureMatrix).getEarnedValuesOverPeriod()
				: CostOverTime.emptyCosts();
	}


	@Override
	public CostOverTime getEarnedValuesOverTime( final CostOrRevenue costOrRevenue )
	{
		// Returns the same series as getEarnedValuesOverPeriod.
		return getEarnedValuesOverPeriod( costOrRevenue );
	}


	@Override
	public BigDecimal getTotalPlannedCost( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix matrix = getExpenditureMatrix( costOrRevenue );
		return matrix == null ? null : matrix.getTotalPlannedCost();
	}


	@Override
	public BigDecimal getTotalPlannedCostEvm( CostOrRevenue costOrRevenue )
	{
		// Same as getTotalPlannedCost, but null for folios that are not earned-value based.
		return getFolio().isWithEarned() ? getTotalPlannedCost( costOrRevenue ) : null;
	}


	@Override
	public BigDecimal getCurrentProgressValue( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getCurrentProgressValue()
				: null;
	}


	@Override
	public BigDecimal getCurrentEarnedValue( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		// Availability is decided by the matrix's runtime type here, not by the folio's
		// earned-value flag.
		return expenditureMatrix != null && expenditureMatrix instanceof EVMMatrix
				? ((EVMMatrix) expenditureMatrix).getCurrentEarnedValue()
				: null;
	}


	@Override
	public BigDecimal getEarnedValueOn( CostOrRevenue costOrRevenue, LocalDate date )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null && expenditureMatrix instanceof EVMMatrix
				? ((EVMMatrix) expenditureMatrix).getEarnedValueOn( date )
				: null;
	}


	@Override
	public BigDecimal getCurrentActualValue( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getCurrentActualValue()
				: null;
	}


	@Override
	public BigDecimal getCurrentActualValueEvm( CostOrRevenue costOrRevenue )
	{
		return getFolio().isWithEarned() ? getCurrentActualValue( costOrRevenue ) : null;
	}


	@Override
	public BigDecimal getActualValueEvmOn( CostOrRevenue costOrRevenue, LocalDate date )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		// Reads the actual cost on the given date, but only for earned-value folios.
		return expenditureMatrix != null && getFolio().isWithEarned()
				? expenditureMatrix.getActualCostOn( date )
				: null;
	}


	@Override
	public BigDecimal getCurrentPlannedCost( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getCurrentPlannedCost()
				: null;
	}


	@Override
	public BigDecimal getCurrentPlannedValueEvm( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		// Same value as getCurrentPlannedValue, but null for folios that are not earned-value
		// based.
		return expenditureMatrix != null && getFolio().isWithEarned()
				? expenditureMatrix.getCurrentPlannedValue()
				: null;
	}


	@Override
	public BigDecimal getCurrentPlannedValue( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getCurrentPlannedValue()
				: null;
	}


	@Override
	public BigDecimal getPlannedValueOn( CostOrRevenue costOrRevenue, LocalDate date )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getPlannedValueOn( date )
				: null;
	}


	@Override
	public BigDecimal getPlannedValueEvmOn( CostOrRevenue costOrRevenue, LocalDate date )
	{
		return getFolio().isWithEarned() ? getPlannedValueOn( costOrRevenue, date ) : null;
	}


	@Override
	public BigDecimal getBurnRate( CostOrRevenue costOrRevenue )
	{
		final ExpenditureMatrix expenditureMatrix = getExpenditureMatrix( costOrRevenue );

		return expenditureMatrix != null
				? expenditureMatrix.getBurnRate()
				: null;
	}


}
