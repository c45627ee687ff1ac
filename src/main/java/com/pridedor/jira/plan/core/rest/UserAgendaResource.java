/*
 * Serves the current user's agenda through one GET endpoint that queries allocations for the
 * authenticated user over today and the next day. Each allocation becomes an agenda bean carrying
 * its plan item id and description and the seconds the allocation service counts in that window.
 * The bean also gets the commitment as a percentage with two decimals when present, and a plan
 * item bean from the bean factory. An invalid service outcome is returned as the error response
 * instead of beans.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.BeanFactory;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanQuery;
import com.pridedor.jira.plan.core.cache.PlanCoreRequestCache;
import com.pridedor.jira.plan.core.rest.api.PlanItemBean;
import com.pridedor.jira.plan.core.rest.api.UserAgendaBean;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;
import java.util.Set;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/useragenda")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class UserAgendaResource {

    private final AllocationService allocationService;
    private final BeanFactory beanFactory;
    private final UserAuthenticationContext authenticationContext;

    @Autowired
    public  UserAgendaResource(final AllocationService allocationService, BeanFactory beanFactory,
                               final UserAuthenticationContext authenticationContext)  {
        this.allocationService = allocationService;
        this.beanFactory = beanFactory;
        this.authenticationContext = authenticationContext;
    }

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getUserAgenda() { //gets allocations for only the current user, not configurable
        TempoUser user = authenticationContext.getAuthenticatedUser();
        // The window is fixed to today and the next day, both taken from LocalDate.now() in the
        // server's default time zone.
        return getUserAgenda(user, LocalDate.now(), LocalDate.now().plusDays(1));
    }

    private Response getUserAgenda(TempoUser applicationUser, LocalDate start, LocalDate end) {
        // Only USER assignees are queried, with a set holding the single key of the given user.
        PlanQuery query = new PlanQuery.Builder()
                .startDate(start)
                .endDate(end)
                .assigneeType(AssigneeType.USER)
                .assigneeKeys(Sets.newHashSet(applicationUser.getKey()))
                .build();

        ServiceOutcome<Set<Allocation>> allocationOutcome = allocationService.getAllocations(query);

        // On failure no beans are built; RestUtil turns the outcome's errors into the response.
        if (!allocationOutcome.isValid()) {
            return RestUtil.createErrorResponse(allocationOutcome);
        }
        // construct beans from the allocation params
        List<UserAgendaBean> beans = Lists.newArrayList();
        // Shared by every plan item lookup in the loop; the seconds calculation below creates its
        // own cache on each call instead.
        PlanCoreRequestCache requestCache = new PlanCoreRequestCache();

        // Beans are added in the iteration order of the returned set.
        for (Allocation allocation : allocationOutcome.getReturnedValue()) {
            UserAgendaBean.Builder builder =  new UserAgendaBean.Builder();
            builder.id(allocation.getPlanItemId());
            builder.description(allocation.getDescription());
            // Uses the same start and end as the query, so the seconds are counted for the same
            // window.
            builder.allocatedSeconds(getAllocatedSeconds(start, end, allocation));

            // A null commitment leaves the bean's commitment unset.
            if (allocation.getCommitment() != null) {
                // Scales the fraction to a percentage rounded to two decimals: 0.12345 times 100
                // twice is about 1234.5, which rounds to 1235 and is divided back to 12.35.
                double commitment = ((double) Math.round(allocation.getCommitment().doubleValue() * 100.0 * 100.0)) / 100.0;
                builder.commitment(commitment);
            }

            // Plan Item info
            builder.planItem(getPlanItemBean(allocation, requestCache));

            beans.add(builder.build());
        }

        return Response.ok(beans).build();
    }

    private PlanItemBean getPlanItemBean(Allocation allocation, PlanCoreRequestCache requestCache) {
        // The allocation's plan item type is converted to PlanItemType through its string value
        // before the bean factory builds the bean with the shared cache.
        return beanFactory.createPlanItemBean(allocation.getPlanItemId(),PlanItemType.fromString(allocation.getPlanItemType().getValue()), requestCache);
    }

    private long getAllocatedSeconds(LocalDate start, LocalDate end, Allocation allocation) {
        // Passes the window as a pair and a fresh cache on every call, so nothing cached here is
        // reused across allocations.
        return allocationService.getAllocatedSeconds(allocation, Pair.of(start, end), new PlanCoreRequestCache());
    }
}
