package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanBean;

import java.util.Collection;
import java.util.List;

/**
 * This interface specifies operations to convert {@link Allocation} POJOs to/from beans, including
 * creating allocations from planning beans.
 */
public interface AllocationMapper {

    /**
     * Creates a bean from allocation with no child bean for sub-allocations.
     *
     * @param allocation The allocation that will be converted to a bean.
     * @return An {@link AllocationBean} instance created from allocation.
     */
    AllocationBean toAllocationBean(Allocation allocation);

    /**
     * Creates an {@link AllocationBean} instance with specified children.
     *
     * @param allocation the parent allocation.
     * @param children   a {@link List} of children allocations.
     * @return the allocation bean representation of the Allocation
     */
    AllocationBean toAllocationBeanWithChildren(Allocation allocation, List<Allocation> children);

    /**
     * Converts allocations into corresponding beans.
     *
     * @param allocations The list of allocations to be transformed.
     * @return A list of allocation beans representing the alloction list.
     */
    List<AllocationBean> toAllocationBeans(Collection<Allocation> allocations);

    /**
     * Creates an {@link Allocation} instance from the specified <code>allocationBean</code>.
     *
     * @param allocationBean the bean representation.
     * @return the {@link Allocation} instance with corresponding fields of <code>allocationBean</code>.
     */
    Allocation toAllocation(AllocationBean allocationBean);

    /**
     * Creates an {@link Allocation} instance from the specified <code>allocationBean</code> with a new id.
     *
     * @param allocationBean the bean representation.
     * @param allocationId   the new allocation id.
     * @return the {@link Allocation} instance with corresponding fields of <code>allocationBean</code>.
     */
    Allocation toAllocation(AllocationBean allocationBean, int allocationId);

    /**
     * Creates an {@link Allocation} POJO from the specified <code>allocationBean</code>.
     *
     * @param allocationBean representing to an instance of {@link Allocation}
     * @return An Allocation POJO created from Allocation bean.
     */
    Allocation toAllocation(PlanBean allocationBean);
}
