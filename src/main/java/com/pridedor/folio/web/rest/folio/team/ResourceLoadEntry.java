/*
 * Tracks a workload. Per-member capacities give available hours, and per-issue estimate maps give
 * assigned and planned hours and counts. Balance, allocated and the over-capacity flag are
 * recomputed whenever available or assigned hours change. Entries are combined with merge, which
 * unites capacities by member, recomputes available hours, then unites issue maps, keeping the
 * first estimate per key and flagging keys seen twice. The capacity and estimate maps are not
 * serialized; only totals, counts, flags and the visible keys are sent.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.ResourceCapacity;
import com.pridedor.folio.util.calendaring.DateUtils;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class ResourceLoadEntry {
    @XmlElement
    private int issueCount = 0;

    @XmlElement
    private int plannedIssueCount = 0;

    @XmlElement
    public String navigatorUrl;

    @XmlElement
    private BigDecimal availableHours = BigDecimal.ZERO;

    /**
     * Keyed by each capacity's resource. Setting a capacity again for the same key replaces the
     * old one, while merge combines the two.
     */
    @XmlTransient
    private Map<String, ResourceCapacity> overallCapacityByMember = Maps.newHashMap();

    @XmlElement
    private BigDecimal assignedHours = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal plannedHours = BigDecimal.ZERO;

    @XmlElement
    private BigDecimal balance;

    @XmlElement
    private BigDecimal allocated;

    @XmlElement
    private boolean overCapacity;

    @XmlElement
    private boolean containsRedundantIssue;

    @XmlElement
    private boolean containsRedundantPlannedIssue;

    /**
     * Maps issue keys to estimates. It is replaced as a whole by setAssignedIssues, which keeps
     * issueCount and assignedHours in step with it.
     */
    @XmlTransient
    private Map<String, BigDecimal> assignedIssues = Maps.newHashMap();

    @XmlTransient
    private Map<String, BigDecimal> plannedIssueEfforts = Maps.newHashMap();

    /**
     * Serialized with the entry. visibleIssueCount mirrors its size and changes only through
     * setVisibleIssueKeys.
     */
    @XmlElement
    private Set<String> visibleIssueKeys = Sets.newHashSet();

    @XmlElement
    private int visibleIssueCount;

    /**
     * Both hour fields are already zero from their initializers, so the balance comes out as zero
     * and overCapacity as false. Allocated stays null until a setter or empty() computes it.
     */
    public ResourceLoadEntry() {
        // init these two properties with zero so that we can do correct calculations
        computeBalance();
        setPlannedHours(BigDecimal.ZERO);
    }

    /**
     * Unlike the bare constructor, passing zeros through the setters also runs computeAllocated,
     * so allocated ends up as zero instead of null.
     */
    public static ResourceLoadEntry empty() {
        ResourceLoadEntry entry = new ResourceLoadEntry();
        entry.setAssignedHours(BigDecimal.ZERO);
        entry.setAvailableHours(BigDecimal.ZERO);
        entry.setPlannedHours(BigDecimal.ZERO);
        return entry;
    }

    public int getIssueCount() {
        return issueCount;
    }

    public BigDecimal getAvailableHours() {
        return availableHours;
    }

    public BigDecimal getAssignedHours() {
        return assignedHours;
    }

    /**
     * Adds or replaces the capacity under its resource key, then recomputes available hours over
     * all members. That in turn refreshes balance and allocated.
     */
    @XmlTransient
    public void setOverallResourceCapacity(ResourceCapacity overallCapacity) {
        overallCapacityByMember.put(overallCapacity.getResource(), overallCapacity);
        updateAvailableHours();
    }

    /**
     * Turns null into zero, then rederives balance and allocated so they never lag behind
     * available hours.
     */
    private void setAvailableHours(BigDecimal availableHours) {
        this.availableHours = availableHours == null ? BigDecimal.ZERO : availableHours;
        computeBalance();
        computeAllocated();
    }

    private void setAssignedHours(BigDecimal assignedHours) {
        this.assignedHours = assignedHours == null ? BigDecimal.ZERO : assignedHours;
        computeBalance();
        computeAllocated();
    }

    public BigDecimal getBalance() {
        return balance;
    }

    /**
     * overCapacity is true exactly when the balance is below zero.
     */
    private void setBalance(BigDecimal balance) {
        this.balance = balance == null ? BigDecimal.ZERO : balance;
        overCapacity = balance.compareTo(BigDecimal.ZERO) < 0;
    }

    public void setAllocated(BigDecimal allocated) {
        this.allocated = allocated == null ? BigDecimal.ZERO : allocated;
    }

    public boolean isOverCapacity() {
        return overCapacity;
    }

    /**
     * Order matters here. Capacities are combined and available hours recomputed before the issue
     * maps are merged, and the assigned-issue setter then recomputes assigned hours, so the final
     * balance reflects both sides. A null entry changes nothing.
     */
    public void merge(ResourceLoadEntry entry) {
        if (entry == null) {
            return;
        }

        navigatorUrl = null; // cannot merge
        mergeOverallCapacities(entry);
        updateAvailableHours();
        mergeAssignedIssuesEfforts(entry.assignedIssues);
        mergeVisibleIssues(entry.visibleIssueKeys);
        mergePlannedIssuesEfforts(entry.plannedIssueEfforts);
    }

    /**
     * Follows the same steps as the single-entry merge, but merges the capacities of every entry
     * before recomputing available hours once. A null or empty list changes nothing, including
     * navigatorUrl.
     */
    public void merge(List<ResourceLoadEntry> resourceLoadEntries) {
        if (resourceLoadEntries == null || resourceLoadEntries.isEmpty()) {
            return;
        }

        navigatorUrl = null; // cannot merge
        mergeOverallCapacities(resourceLoadEntries);
        updateAvailableHours();
        mergeIssuesEfforts(resourceLoadEntries);
    }

    /**
     * Sums, in hours, each member's capacity taken from tomorrow. With no members the total is
     * zero.
     */
    private void updateAvailableHours() {
        BigDecimal capacity = BigDecimal.ZERO;
        for (ResourceCapacity resourceCapacity : overallCapacityByMember.values()) {
            capacity = capacity.add(resourceCapacity.from(DateUtils.tomorrow()).inHours());
        }

        setAvailableHours(capacity);
    }

    private void mergeOverallCapacities(List<ResourceLoadEntry> resourceLoadEntries) {
        if (resourceLoadEntries == null) {
            return;
        }

        for (ResourceLoadEntry resourceLoadEntry : resourceLoadEntries) {
            mergeOverallCapacities(resourceLoadEntry);
        }
    }

    /**
     * Members found only in the other entry are copied in as the same objects. Members present in
     * both are replaced by the result of mergeWith.
     */
    private void mergeOverallCapacities(ResourceLoadEntry entry) {
        for (String member : entry.overallCapacityByMember.keySet()) {
            ResourceCapacity memberOverallCapacity = entry.overallCapacityByMember.get(member);
            ResourceCapacity thisMemberOverallCapacity = overallCapacityByMember.get(member);

            if (thisMemberOverallCapacity == null) {
                overallCapacityByMember.put(member, memberOverallCapacity);
            } else {
                overallCapacityByMember.put(member, thisMemberOverallCapacity.mergeWith(memberOverallCapacity));
            }
        }
    }

    private void mergeIssuesEfforts(List<ResourceLoadEntry> resourceLoadEntries) {
        if (resourceLoadEntries == null) {
            return;
        }

        for (ResourceLoadEntry resourceLoadEntry : resourceLoadEntries) {
            mergeAssignedIssuesEfforts(resourceLoadEntry.assignedIssues);
            mergeVisibleIssues(resourceLoadEntry.visibleIssueKeys);
            mergePlannedIssuesEfforts(resourceLoadEntry.plannedIssueEfforts);
        }
    }

    /**
     * Builds a new union set, so each key is counted once: {A,B} merged with {B,C} gives a count
     * of 3.
     */
    private void mergeVisibleIssues(Set<String> visibleIssueKeys) {
        Set<String> mergedVisibleIssueKeys = Sets.newHashSet(this.visibleIssueKeys);
        mergedVisibleIssueKeys.addAll(visibleIssueKeys);
        setVisibleIssueKeys(mergedVisibleIssueKeys);
    }

    /**
     * If the union has fewer keys than the two maps together, some issue key appeared on both
     * sides and the redundancy flag is set. Nothing here ever clears it.
     */
    private void mergeAssignedIssuesEfforts(Map<String, BigDecimal> otherAssignedIssues) {
        Map<String, BigDecimal> mergedAssignedIssuesEffort = mergeIssuesEfforts(assignedIssues, otherAssignedIssues);

        if (mergedAssignedIssuesEffort.size() != assignedIssues.size() + otherAssignedIssues.size()) {
            containsRedundantIssue = true;
        }
        setAssignedIssues(mergedAssignedIssuesEffort);
    }

    private void mergePlannedIssuesEfforts(Map<String, BigDecimal> otherPlannedIssuesEfforts) {
        Map<String, BigDecimal> mergedPlannedIssuesEffort = mergeIssuesEfforts(plannedIssueEfforts, otherPlannedIssuesEfforts);

        if (mergedPlannedIssuesEffort.size() != plannedIssueEfforts.size() + otherPlannedIssuesEfforts.size()) {
            containsRedundantPlannedIssue = true;
        }
        setPlannedIssueEfforts(mergedPlannedIssuesEffort);
    }

    /**
     * Copies the first map and adds only the keys it lacks, so for a shared key the first estimate
     * wins and nothing is summed. For example, {A:5} merged with {A:3, B:2} gives {A:5, B:2},
     * which has size 2 instead of 3 and totals 7 hours.
     */
    private Map<String, BigDecimal> mergeIssuesEfforts(Map<String, BigDecimal> issuesEfforts, Map<String, BigDecimal> otherIssuesEfforts) {
        Map<String, BigDecimal> mergedIssuesEfforts = Maps.newHashMap(issuesEfforts);
        for (Map.Entry<String, BigDecimal> issueEffort : otherIssuesEfforts.entrySet()) {
            if (!mergedIssuesEfforts.containsKey(issueEffort.getKey())) {
                mergedIssuesEfforts.put(issueEffort.getKey(), issueEffort.getValue());
            }
        }
        return mergedIssuesEfforts;
    }

    /**
     * Available minus assigned, so 40 available and 50 assigned gives -10, which marks the entry
     * as over capacity.
     */
    private void computeBalance() {
        if (availableHours == null) {
            setBalance(BigDecimal.ZERO);
        } else if (assignedHours == null) {
            setBalance(availableHours);
        } else {
            setBalance(availableHours.subtract(assignedHours));
        }
    }

    /**
     * The lesser of available and assigned, so with 40 available and 50 assigned only 40 hours
     * count as allocated.
     */
    private void computeAllocated() {
        if (availableHours == null) {
            setAllocated(BigDecimal.ZERO);
        } else if (assignedHours == null) {
            setAllocated(BigDecimal.ZERO);
        } else {
            setAllocated(availableHours.min(assignedHours));
        }
    }

    /**
     * Keeps the given map itself and sets issueCount to its size. Assigned hours become the sum of
     * its estimates, which recomputes balance and allocated.
     */
    public void setAssignedIssues(Map<String, BigDecimal> issuesWithEstimates) {
        this.assignedIssues = issuesWithEstimates;
        issueCount = issuesWithEstimates.size();
        setAssignedHours(getTotalEstimate(issuesWithEstimates));
    }

    /**
     * Works like setAssignedIssues, but planned hours feed neither balance nor allocated.
     */
    public void setPlannedIssueEfforts(Map<String, BigDecimal> plannedIssueEfforts) {
        this.plannedIssueEfforts = plannedIssueEfforts;
        plannedIssueCount = plannedIssueEfforts.size();
        setPlannedHours(getTotalEstimate(plannedIssueEfforts));
    }

    /**
     * Adds up every estimate in the map; a null map totals zero.
     */
    private BigDecimal getTotalEstimate(Map<String, BigDecimal> issuesWithEstimates) {
        if (issuesWithEstimates == null) {
            return BigDecimal.ZERO;
        } else {
            BigDecimal totalEstimate = BigDecimal.ZERO;
            for (BigDecimal estimate : issuesWithEstimates.values()) {
                totalEstimate = totalEstimate.add(estimate);
            }
            return totalEstimate;
        }
    }

    public boolean containsRedundantIssue() {
        return containsRedundantIssue;
    }

    public ResourceCapacity getResourceCapacity(String userKey)
    {
        return overallCapacityByMember.get(userKey);
    }

    public void setPlannedHours(BigDecimal plannedHours) {
        this.plannedHours = plannedHours == null ? BigDecimal.ZERO : plannedHours;
    }

    /**
     * A null set is ignored, so the previous keys and count stay in place.
     */
    public void setVisibleIssueKeys(Set<String> visibleIssueKeys)
    {
        if (visibleIssueKeys != null)
        {
            this.visibleIssueKeys = visibleIssueKeys;
            this.visibleIssueCount = visibleIssueKeys.size();
        }
    }

    public int getVisibleIssueCount()
    {
        return visibleIssueCount;
    }
}
