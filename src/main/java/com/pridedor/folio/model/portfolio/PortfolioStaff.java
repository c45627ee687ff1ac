/*
 * Gives staff views of a portfolio from either of two indexes: positions grouped by folio, or
 * assignations grouped by staff member key. Each factory fills one index. The other is derived
 * lazily on first use and cached, along with the flattened list of all positions. The caches are
 * never rebuilt, so changes to the source map after first use are not reflected. Counts, averages
 * and allocation checks are computed from whichever index suits them.
 */
package com.pridedor.folio.model.portfolio;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionCollection;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.member.Assignation;
import com.pridedor.folio.model.member.Assignations;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.team.StaffActivityStatus;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;
import com.pridedor.folio.util.math.WageTerm;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class PortfolioStaff {
    private Portfolio portfolio;
    /**
     * Null when built from assignations until getStaffMembersPerFolio derives it.
     */
    private Map<Folio, PositionCollection> staffMembersPerFolio;
    /**
     * Null when built from folio positions until getAssignationsPerStaffMember derives it.
     */
    private Map<String, Assignations> assignationsPerStaffMember;
    private PositionCollection allStaffPositions;

    private PortfolioStaff(Portfolio portfolio) {
        this.portfolio = portfolio;
    }

    public static PortfolioStaff portfolioStaffFromMemberAssignations(Portfolio portfolio, Map<String, Assignations> assignationsPerStaffMember) {
        PortfolioStaff portfolioStaff = new PortfolioStaff(portfolio);
        portfolioStaff.assignationsPerStaffMember = assignationsPerStaffMember;
        return portfolioStaff;
    }

    public static PortfolioStaff portfolioStaffFromFolioPositions(Portfolio portfolio, Map<Folio, PositionCollection> staffMembersPerFolio) {
        PortfolioStaff portfolioStaff = new PortfolioStaff(portfolio);
        portfolioStaff.staffMembersPerFolio = staffMembersPerFolio;
        return portfolioStaff;
    }

    /**
     * Concatenates the positions of every folio. A member staffed on two folios therefore appears
     * once per position.
     */
    private PositionCollection getAllStaffPositions() {
        if (allStaffPositions == null) {
            allStaffPositions = new PositionCollection();
            for (PositionCollection folioStaffMembers : getStaffMembersPerFolio().values()) {
                allStaffPositions.add(folioStaffMembers);
            }
        }
        return allStaffPositions;
    }

    /**
     * Folios are taken from the assignations themselves, so a folio without any assignation never
     * appears as a key.
     */
    private Map<Folio, PositionCollection> getStaffMembersPerFolio() {
        if (staffMembersPerFolio == null) {
            staffMembersPerFolio = Maps.newHashMap();
            for (Assignations assignations : assignationsPerStaffMember.values()) {
                for (Assignation assignation : assignations.getAssignations()) {
                    if (!staffMembersPerFolio.containsKey(assignation.getFolio())) {
                        staffMembersPerFolio.put(assignation.getFolio(), new PositionCollection());
                    }
                    staffMembersPerFolio.get(assignation.getFolio()).add(assignation.getPosition());
                }
            }
        }
        return staffMembersPerFolio;
    }

    /**
     * Each position becomes an Assignation of its member on that folio. Members are keyed by the
     * string returned from getMember.
     */
    private Map<String, Assignations> getAssignationsPerStaffMember() {
        if (assignationsPerStaffMember == null) {
            assignationsPerStaffMember = Maps.newHashMap();
            for (Folio folio : staffMembersPerFolio.keySet()) {
                for (Position position : staffMembersPerFolio.get(folio).list()) {
                    if (!assignationsPerStaffMember.containsKey(position.getMember())) {
                        assignationsPerStaffMember.put(position.getMember(), new Assignations(position.getMember()));
                    }
                    (assignationsPerStaffMember.get(position.getMember())).addAssignation(new Assignation(folio, position));
                }
            }
        }
        return assignationsPerStaffMember;
    }

    public Long getPortfolioId() {
        return this.portfolio.getId();
    }

    public String getCurrencyCode() {
        return this.portfolio.getCurrencyCode();
    }

    public List<Integer> getRoles() {
        return this.getAllStaffPositions().roleIds();
    }

    public List<String> getStaffMembersUserKeys() {
        return this.getAllStaffPositions().members();
    }

    public List<Position> getStaffMembers() {
        return this.getAllStaffPositions().list();
    }

    /**
     * Returns null for a key with no assignations.
     */
    public Assignations getAssignations(String staffMember) {
        return this.getAssignationsPerStaffMember().get(staffMember);
    }

    /**
     * Counts each staff member once: active when hasActiveAssignation(date) is true, inactive
     * otherwise.
     */
    public StaffActivityStatus getTeamActivityStatus(LocalDate date) {
        int activeCount = 0;
        int inactiveCount = 0;
        for (Assignations memberAssignations : getAssignationsPerStaffMember().values()) {
            if (memberAssignations.hasActiveAssignation(date))
                activeCount += 1;
            else
                inactiveCount += 1;
        }
        return new StaffActivityStatus(activeCount, inactiveCount);
    }

    /**
     * Only folios whose active period contains the date are considered. Within them, a position
     * counts only when it has both a wage and an allocation for that date. Wages are converted
     * with the portfolio exchange rates. The wages and allocations lists are filled together, so
     * the entry at index i of one pairs with index i of the other.
     */
    public BigDecimal getAverageWage(LocalDate date) {
        List<Wage> wages = Lists.newArrayList();
        List<Allocation> allocations = Lists.newArrayList();
        for (Map.Entry<Folio, PositionCollection> entry : getStaffMembersPerFolio().entrySet()) {
            Folio folio = entry.getKey();
            List<Position> staffMembers = entry.getValue().list();

            if (!folio.getActivePeriod().contains(date))
                continue;

            for (Position staffMember : staffMembers) {
                Wage currentWage = staffMember.getWageFor(date);
                if (currentWage == null)
                    continue;

                Maybe<Allocation> currentAllocation = staffMember.getAllocationFor(date, folio);
                if (currentAllocation.isDefined()) {
                    wages.add(currentWage.convert(this.portfolio.getExchangeRates()));
                    allocations.add(currentAllocation.get());
                }
            }
        }
        // Each wage is weighted by its allocation, and 4 is passed as the second argument of
        // weightedAverage.
        return MathUtils.weightedAverage(WageTerm.wageWeightedByAllocationTerms(wages, allocations), 4);
    }

    /**
     * Sums each member's allocation percentages on the date across all folios, without checking
     * folio active periods. Example: 60 on one folio plus 50 on another gives 110, which is
     * flagged. A total of exactly 100 is not flagged, because the comparison is strictly greater
     * than.
     */
    public List<String> getOverAllocatedStaffMembersOn(LocalDate evaluationDate) {
        Map<String, BigDecimal> allocationPerUser = Maps.newHashMap();
        for (Map.Entry<Folio, PositionCollection> assignedPositionsForMember : getStaffMembersPerFolio().entrySet()) {
            for (Position folioStaffPosition : assignedPositionsForMember.getValue().list()) {
                Maybe<Allocation> allocation = folioStaffPosition.getAllocationFor(evaluationDate, assignedPositionsForMember.getKey());
                if (allocation.isDefined()) {
                    if (!allocationPerUser.containsKey(folioStaffPosition.getMember())) {
                        allocationPerUser.put(folioStaffPosition.getMember(), BigDecimal.ZERO);
                    }
                    BigDecimal totalAllocation = allocationPerUser.get(folioStaffPosition.getMember()).add(allocation.get().getPercentage());
                    allocationPerUser.put(folioStaffPosition.getMember(), totalAllocation);
                }
            }
        }
        List<String> overAllocatedStaffMembers = Lists.newArrayList();
        for (Map.Entry<String, BigDecimal> totalAllocationForUser : allocationPerUser.entrySet()) {
            if (totalAllocationForUser.getValue().compareTo(MathUtils.HUNDRED) > 0)
                overAllocatedStaffMembers.add(totalAllocationForUser.getKey());
        }
        return overAllocatedStaffMembers;
    }
}
