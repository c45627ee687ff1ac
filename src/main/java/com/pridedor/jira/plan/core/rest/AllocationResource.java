/*
 * A JSON REST resource under /allocation that reads, lists, splits, creates, updates and deletes
 * allocations, and reports whether allocations have changed. Each handler passes its work to
 * AllocationService and converts domain objects to and from beans through AllocationMapper. Most
 * handlers turn a failed ServiceOutcome into an exception with ServiceException.check; delete
 * builds the error response itself, and the notification call returns the service result
 * unchecked. Date query strings are checked with DateFieldFormatValidator before they are parsed.
 * Inclusive end dates become exclusive by adding one day before they reach the service.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.core.validation.FieldValidationResult;
import com.pridedor.core.validation.FieldsValidationException;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.AllocationBean;
import com.pridedor.jira.plan.core.rest.api.PlanItemBean;
import com.pridedor.jira.plan.core.rest.mapper.AllocationMapper;
import com.pridedor.jira.plan.core.util.DateFieldFormatValidator;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.service.ServiceException;
import com.pridedor.platform.api.user.UserRepository;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

@Path ("/allocation")
@Produces( MediaType.APPLICATION_JSON )
@Consumes( MediaType.APPLICATION_JSON )
public class AllocationResource {

    private final AllocationService allocationService;
    private final BeanFactory beanFactory;
    private final UserRepository userRepository;
    private final AllocationMapper allocationMapper;

    // Spring injects every collaborator; the resource keeps no per-request state in fields.
    @Autowired
    public AllocationResource(AllocationService allocationService, BeanFactory beanFactory, UserRepository userRepository, AllocationMapper allocationMapper) {
        this.allocationService = allocationService;
        this.beanFactory = beanFactory;
        this.userRepository = userRepository;
        this.allocationMapper = allocationMapper;
    }

    // Returns the allocation alone unless expand is exactly "children"; then it also loads the
    // children that fall in the requested date window.
    @GET
    @Path ("/{allocationId}")
    public Response getAllocation(
            @PathParam ("allocationId") int allocationId,
            @Nullable @QueryParam ("expand") String expandChildren,
            @Nullable @QueryParam ("startDate") String startDate,
            @Nullable @QueryParam ("endDate") String endDate) {
        final ServiceOutcome<Allocation> allocationOutcome = allocationService.getAllocation(allocationId);
        ServiceException.check(allocationOutcome);
        final List<Allocation> children = Lists.newArrayList();
        Allocation allocation = allocationOutcome.get();
        // The constant is on the left, so a missing expand parameter (null) simply skips the
        // children branch.
        if ("children".equals(expandChildren)) {
            Collection<FieldValidationResult> validationResults = validateDateStringFields(startDate, endDate);
            if (!validationResults.isEmpty())
                throw new FieldsValidationException(validationResults);
            // The window end comes from the explicit endDate if given, otherwise from the
            // allocation itself; plusDays(1) turns the inclusive last day D into an exclusive
            // bound of D+1.
            LocalDate effectiveEndDate = getEffectiveEndDate(allocation, endDate);
            final ServiceOutcome<Set<Allocation>> childrenOutcome = allocationService.getChildrenForParent(
                    allocation.getId(),
                    Pair.of(new LocalDate(startDate), effectiveEndDate.plusDays(1)));
            ServiceException.check(childrenOutcome);
            children.addAll(childrenOutcome.getReturnedValue());
        }

        return Response.ok(allocationMapper.toAllocationBeanWithChildren(allocation, children)).build();
    }

    // An explicit endDate always wins; without one, a recurring allocation (rule other than NEVER)
    // ends at its recurrence end date and a non-recurring one uses DateUtils.getSafeEndDate(null).
    private LocalDate getEffectiveEndDate(Allocation allocation, String endDate) {
        LocalDate effectiveEndDate;
        if (endDate == null) {
            effectiveEndDate = !allocation.getRule().equals(RecurrenceRule.NEVER) ?
                    allocation.getRecurrenceEndDate() :
                    DateUtils.getSafeEndDate(null);
        } else
            effectiveEndDate = new LocalDate(endDate);
        return effectiveEndDate;
    }

    // Lists allocations matching the optional filters; a blank or absent filter leaves that
    // criterion unset, and approvals are always included.
    @GET
    public Response getAllocations(
            @Nullable @QueryParam ("assigneeKeys") List<String> assigneeKeys,
            @Nullable @QueryParam ("assigneeType") String assigneeType,
            @Nullable @QueryParam("planItemId") Long planItemId,
            @Nullable @QueryParam ("planItemType") String planItemType,
            @Nullable @QueryParam ("startDate") String startDate,
            @Nullable @QueryParam ("endDate") String endDate,
            @QueryParam ("expandReflections")  @DefaultValue ("true") boolean expandReflections)
    {
        // Validation runs first, so malformed dates or unknown type names produce field errors
        // instead of parse failures while the query is built.
        throwIfInvalidParams(startDate, endDate, assigneeType, planItemType);
        PlanQuery query = new PlanQuery.Builder().
                assigneeKeys(convertUserNamesToKeys(assigneeKeys)).
                assigneeType(AssigneeType.fromString(assigneeType)).
                expandReflections(expandReflections).
                planItemId(planItemId).
                planItemType(PlanItemType.fromString(planItemType)).
                startDate(StringUtils.isNotBlank(startDate) ? new LocalDate(startDate) : null).
                endDate(StringUtils.isNotBlank(endDate) ? new LocalDate(endDate).plusDays(1) : null).
                includeApprovals(true).
                build();
        final ServiceOutcome<Set<Allocation>> allocations = allocationService.getAllocations(query);
        ServiceException.check(allocations);
        return Response.ok(allocationMapper.toAllocationBeans(allocations.get())).build();
    }

    // Results go into a Set, so repeated names, or names that resolve to the same key, produce one
    // key.
    private Collection<String> convertUserNamesToKeys(Collection<String> userNames)
    {
        return userNames.stream().map(
                username -> userRepository.getUserByNameEvenWhenUnknown(username).getKey()
        ).collect(Collectors.toSet());
    }

    // Builds fresh plan item beans from the id and type of each posted bean; posted duplicates
    // collapse in the HashSet according to PlanItemBean equality.
    @POST
    @Path ("/planItemInfo")
    public Response getPlansItemInfo(final Collection<PlanItemBean> planItems) {
        final Set<PlanItemBean> beanSet = Sets.newHashSet(planItems);
        final Set<PlanItemBean> planItemsWithInfo = Sets.newHashSet();
        // One request cache is created per call and handed to every createPlanItemBean call in
        // this loop.
        final PlanCoreRequestCache requestCache = new PlanCoreRequestCache();
        for (PlanItemBean bean : beanSet) {
            planItemsWithInfo.add(beanFactory.createPlanItemBean(bean.getId(), bean.getType(), requestCache));
        }
        return Response.ok(planItemsWithInfo).build();
    }

    @POST
    @Path("/{allocationId}/split/{splitDate}")
    public Response splitAllocation(@PathParam ("allocationId") int allocationId, @PathParam("splitDate") String splitDate) {
    	// The split date is passed on as the raw path string; the response lists the allocations
    	// the service returns after the split.
    	final ServiceOutcome<Set<Allocation>> allocations = allocationService.splitAllocation(allocationId, splitDate);
    	ServiceException.check(allocations);
      return Response.ok(allocationMapper.toAllocationBeans(allocations.get())).build();
    }

    @POST
    public Response postAllocation(@Nonnull AllocationBean allocationBean,
                                   @QueryParam ("folioId") Long folioId) {

        // The bean is mapped to a domain allocation and created; the stored result, not the input,
        // is mapped back for the response.
        Allocation allocation = allocationMapper.toAllocation(allocationBean);
        ServiceOutcome<Allocation> outcome = allocationService.createAllocation(allocation);
        ServiceException.check(outcome);

        return Response.ok(allocationMapper.toAllocationBean(outcome.getReturnedValue())).build();
    }

    @PUT
    @Path ("/{allocationId}")
    public Response updateAllocation(
            @PathParam ("allocationId") int allocationId,
            @QueryParam ("folioId") Long folioId,
            @Nonnull AllocationBean allocationBean) {

        // The path id is passed to the mapper together with the body, so the path identifies which
        // allocation is updated.
        Allocation allocation = allocationMapper.toAllocation(allocationBean, allocationId);
        ServiceOutcome<Allocation> outcome = allocationService.updateAllocation(allocation);
        ServiceException.check(outcome);

        return Response.ok(allocationMapper.toAllocationBean(outcome.getReturnedValue())).build();
    }

    @DELETE
    @Path ("/{allocationId}")
    public Response deleteAllocation(
            @PathParam ("allocationId") int allocationId,
            @QueryParam ("folioId") Long folioId) {
        // A failed outcome becomes an error response here rather than an exception; success
        // answers 204 with no body.
        ServiceOutcome<Boolean> response = allocationService.deleteAllocation(allocationId);
        if (!response.isValid()) {
            return RestUtil.createErrorResponse(response);
        }
        return Response.noContent().build();
    }

    @GET
    @Path ("/notification")
    public Response haveAllocationsChanged(@QueryParam ("allocationIds") Set<Integer> allocationIds,
                                           @QueryParam ("assigneeKeys") Set<String> assigneeKeys,
                                           @QueryParam ("startDate") String start,
                                           @QueryParam ("endDate") String end,
                                           @QueryParam ("lastSeen") String timeStamp)
    {
        // The raw date and timestamp strings go to the service without the format checks the other
        // handlers apply.
        return Response.ok(allocationService.haveAllocationsChanged(assigneeKeys, allocationIds, start, end, timeStamp)).build();
    }

    // Gathers every failure before throwing once, so the client sees all bad fields together; type
    // names are checked only when non-blank, and fromString returning null marks an unknown name.
    private static void throwIfInvalidParams (String startDate, String endDate, String assigneeType, String planItemType) {
        Collection<FieldValidationResult> validationResults = validateDateStringFields(startDate, endDate);
        if (StringUtils.isNotBlank(assigneeType) && AssigneeType.fromString(assigneeType) == null)
            validationResults.add(FieldValidationResult.createFailure("assignee", "tempo-planning-api.plan.allocation.error.assignee.type"));
        if (StringUtils.isNotBlank(planItemType) && PlanItemType.fromString(planItemType) == null)
            validationResults.add(FieldValidationResult.createFailure("planItem", "tempo-planning-api.plan.allocation.error.plan.item.type"));
        if (!validationResults.isEmpty())
            throw new FieldsValidationException(validationResults);
    }

    // Shared by getAllocation and throwIfInvalidParams so both apply the same date-format rules to
    // startDate and endDate.
    private static Collection<FieldValidationResult> validateDateStringFields(String startDate, String endDate) {
        return DateFieldFormatValidator.validateANSIFormats("startDate", "endDate", startDate, endDate);
    }
}
