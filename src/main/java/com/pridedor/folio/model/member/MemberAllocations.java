package com.pridedor.folio.model.member;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.comparator.AllocationStartComparator;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.util.fugue.Iterables;
import com.pridedor.folio.util.fugue.Maybe;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class MemberAllocations {

	/**
	 * Ordered by start date through the comparator; allocations the comparator considers equal are
	 * kept only once.
	 */
	private SortedSet<Allocation> allocations = Sets.newTreeSet(AllocationStartComparator.byStartDate());

	public MemberAllocations(Collection<Allocation> allocations) {
		for (Allocation allocation : allocations) {
			addAllocation(allocation);
		}
	}

	public List<Allocation> addOrUpdateAllocation(Allocation allocation) {

		// Transient allocations are never looked up by id, since they may not have one; persistent
		// ones replace their previous version.
		if (!allocation.isTransient()) {
			SortedSet<Allocation> previousAllocations = new TreeSet<Allocation>(allocations);
			removeAllocationIfPresent(allocation);
			try {
				return addAllocation(allocation);
			} catch (AllocationAlreadyExistsException e) {
				allocations = previousAllocations;
				throw e;
			}
		}

		return addAllocation(allocation);
	}

	/**
	 * Adds the allocation to the member allocations. If the given allocation is
	 * overlapping with existing allocations, removes the overlapping intervals
	 * from the existing allocations.<br>
	 * If the given allocation fully covers an existing allocation, throws an
	 * {@link AllocationAlreadyExistsException}
	 */
	private List<Allocation> addAllocation(Allocation newAllocation) {
		List<Allocation> updatedAllocations = Lists.newArrayList();
		for (Allocation originalAllocation : allocations) {
			// Throws as soon as an existing allocation lies entirely inside the new one; nothing
			// is changed in that case, because the set is only updated after the loop.
			if (newAllocation.getPeriod().contains(originalAllocation.getPeriod())) {
				throw new AllocationAlreadyExistsException(originalAllocation);
			}
			Period intersectingPeriod = originalAllocation.getPeriod().intersect(newAllocation.getPeriod());
			if (intersectingPeriod.isValid()) {
				// The overlap is cut out of the existing allocation; a cut in the middle leaves
				// two pieces, and the later ones become transient so that only the first keeps the
				// original identity.
				List<Allocation> remainderOriginalAllocations = subtractPeriodFromAllocation(originalAllocation,
						intersectingPeriod);
				updatedAllocations.addAll(remainderOriginalAllocations);
			}
		}

		updatedAllocations.add(newAllocation);
		updateAllocations(updatedAllocations);
		return updatedAllocations;
	}

	public List<Allocation> list() {
		return Lists.newArrayList(allocations);
	}

	/**
	 * Adds updatedAllocations to the member allocations. If one of the
	 * updatedAllocations has the same id of another allocation, the previous
	 * one is deleted from the allocations and the new one added instead
	 */
	private void updateAllocations(List<Allocation> updatedAllocations) {

		for (Allocation updatedAllocation : updatedAllocations) {
			// Allocations without an id are added directly, while ones with an id first replace
			// any stored allocation with the same id.
			if (updatedAllocation.getId() == null) {
				allocations.add(updatedAllocation);
			} else {
				removeAllocationIfPresent(updatedAllocation);
				allocations.add(updatedAllocation);
			}
		}

	}

	/**
	 * Returns the set of allocations {@link Allocation} obtained by subtracting the
	 * periodToSubtract {@link Period} to the original allocation.<br>
	 * All remaining allocations except the first one are made transient.
	 */
	private List<Allocation> subtractPeriodFromAllocation(Allocation allocation, Period periodToSubtract) {
		List<Allocation> remainderOriginalAllocations = allocation
				.subtract(Lists.newArrayList(periodToSubtract));
		List<Allocation> remainderOriginalAllocationsCopy = Lists.newArrayList(remainderOriginalAllocations);
		if (remainderOriginalAllocationsCopy.size() > 1) {
			for (int i = 1; i < remainderOriginalAllocationsCopy.size(); i++) {
				// Each piece after the first is swapped in place for its transient copy, so the
				// list keeps the same order and size.
				remainderOriginalAllocations.remove(i);
				remainderOriginalAllocations.add(i, remainderOriginalAllocationsCopy.get(i).asTransient());
			}
		}
		return remainderOriginalAllocations;
	}

	private void removeAllocationIfPresent(final Allocation updatedAllocation) {
		Maybe<Allocation> allocationToReplace = Iterables.findFirst(allocations, new Predicate<Allocation>() {
			@Override
			public boolean apply(Allocation allocation) {
				// Requires the given allocation to have a non-null id; stored allocations with a
				// null id never match.
				return updatedAllocation.getId().equals(allocation.getId());
			}
		});
		if (allocationToReplace.isDefined()) {
			allocations.remove(allocationToReplace.get());
		}
	}

}
