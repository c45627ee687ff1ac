/*
 * Returns plan day schedules for a set of assignees or for one team over a date range. Both
 * endpoints first check the date strings with DateFieldFormatValidator and throw
 * FieldsValidationException if any result comes back. They then build a range with getDateRange,
 * query PlanScheduleService, pass the outcome to ServiceException.check, and map the result with
 * PlanDayScheduleMapper. Validation has to run before getDateRange, because that method calls
 * LocalDate.parse directly on the strings.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Lists;
import com.pridedor.core.datetime.range.LocalDateRange;
import com.pridedor.core.validation.FieldValidationResult;
import com.pridedor.core.validation.FieldsValidationException;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.jira.plan.core.api.PlanDaySchedule;
import com.pridedor.jira.plan.core.api.PlanScheduleService;
import com.pridedor.jira.plan.core.rest.mapper.PlanDayScheduleMapper;
import com.pridedor.jira.plan.core.util.DateFieldFormatValidator;
import com.pridedor.platform.api.service.ServiceException;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/planSchedule")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class PlanScheduleResource {

    private final PlanScheduleService planScheduleService;
    private final PlanDayScheduleMapper planDayScheduleMapper;

    @Autowired
    public PlanScheduleResource(PlanScheduleService planScheduleService, PlanDayScheduleMapper planDayScheduleMapper) {
        this.planDayScheduleMapper = planDayScheduleMapper;
        this.planScheduleService = planScheduleService;
    }

    @POST
    @Path("/users")
    public Response getPlanDaySchedules(ResourceOverviewSearchBean searchBean) {
        // A missing body is not treated as an error; it gets an empty JSON array.
        if (searchBean == null) {
            return Response.ok(Lists.newArrayList()).build();
        }

        // The two-argument overload labels any errors as startDate and endDate, after the bean's
        // fields; the team endpoint uses the names from and to instead.
        throwIfInvalidFormat(searchBean.getStartDate(), searchBean.getEndDate());

        LocalDateRange dateRange = getDateRange(searchBean.getStartDate(), searchBean.getEndDate());
        ServiceOutcome<List<PlanDaySchedule>> planDaySchedules =
                planScheduleService.getPlanDaySchedulesForAssignees(searchBean.getAssigneeKeys(), dateRange);

        // The outcome goes through ServiceException.check before get() is called. The response is
        // built from the unwrapped list, with the bean's isWithPlanItemInfo flag passed to the
        // mapper.
        ServiceException.check(planDaySchedules);

        return Response.ok(planDayScheduleMapper.toBeans(planDaySchedules.get(), searchBean.isWithPlanItemInfo())).build();
    }

    @GET
    @Path("/forTeam")
    public Response getPlanDayScheduleForTeam(
            @QueryParam("teamId") final int teamId,
            @Nullable @QueryParam("from") String from,
            @Nullable @QueryParam("to") String to) {

        // Errors here are reported against the query parameter names from and to.
        throwIfInvalidFormat("from", "to", from, to);

        LocalDateRange dateRange = getDateRange(from, to);
        ServiceOutcome<PlanDaySchedule> planDayScheduleOutcome = planScheduleService.getPlanDayScheduleForTeam(teamId, dateRange);

        ServiceException.check(planDayScheduleOutcome);

        return Response.ok(planDayScheduleMapper.toBean(planDayScheduleOutcome.get())).build();
    }

    private static void throwIfInvalidFormat(String startDate, String endDate) {
        throwIfInvalidFormat("startDate", "endDate", startDate, endDate);
    }

    private static void throwIfInvalidFormat(String startDateField, String endDateField, String startDate, String endDate) {
        Collection<FieldValidationResult> validationResults =
                DateFieldFormatValidator.validateANSIFormats(startDateField, endDateField, startDate, endDate);

        if (!validationResults.isEmpty()) {
            throw new FieldsValidationException(validationResults);
        }
    }

    private static LocalDateRange getDateRange(String from, String to) {
        // A blank start means today by the JVM default clock, not by an injected time source. A
        // given end day D becomes the exclusive end D+1, so from D to D is a one-day range that
        // includes D. A blank end is replaced by DateUtils.getSafeEndDate(null).
        LocalDate startDate = StringUtils.isNotBlank(from) ? LocalDate.parse(from) : LocalDate.now();
        LocalDate endDate = StringUtils.isNotBlank(to) ? LocalDate.parse(to).plusDays(1) : DateUtils.getSafeEndDate(null);
        return LocalDateRange.withEndExclusive(startDate, endDate);
    }

}
