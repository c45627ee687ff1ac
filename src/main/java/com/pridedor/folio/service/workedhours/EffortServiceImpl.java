/*
 * Converts effort typed in JIRA duration style into seconds, formats stored effort back into full
 * or short JIRA-style strings, and builds a localized one-line summary of a position's allocation.
 * Days per week and hours per day are passed straight to the duration formatter on every call, so
 * they set how many seconds a day or week of effort means. The formatting methods return null when
 * the effort is null. The summary chooses between a member text based on today's allocation and a
 * position text based on the first allocation.
 */
package com.pridedor.folio.service.workedhours;

import com.atlassian.core.util.InvalidDurationException;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.member.Allocation;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.EffortService;
import com.pridedor.folio.service.jira.JiraDurationFormatter;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.util.calendaring.DateUtils;
import com.pridedor.folio.util.calendaring.TimeUtils;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.math.MathUtils;

import java.math.BigDecimal;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EffortServiceImpl extends AbstractResultService implements EffortService
{
    @Autowired
    private JiraDurationFormatter jiraDurationFormatter;

    @Override
    public ServiceOutcome<Long> convertEffortInSeconds(BigDecimal daysPerWeek, BigDecimal hoursPerDay, String effort, I18n i18n)
    {
        ErrorCollection errors = new SimpleErrorCollection();
        Long effortInSeconds;
        try
        {
            effortInSeconds = jiraDurationFormatter.parseDuration(daysPerWeek, hoursPerDay, effort, i18n.getLocale());
            // Zero or negative results get a different message from unparseable text; both paths
            // return an outcome carrying the errors and a null value.
            if (effortInSeconds <= 0)
            {
                errors.addError("effort", i18n.getText("kt.position.error.invalid.effort.zero"), ErrorCollection.Reason.VALIDATION_FAILED);
                return ServiceOutcomeImpl.from(errors, null);
            }
        }
        catch (InvalidDurationException e)
        {
            errors.addError("effort", i18n.getText("kt.position.error.invalid.effort.value"), ErrorCollection.Reason.VALIDATION_FAILED);
            return ServiceOutcomeImpl.from(errors, null);
        }

        return ServiceOutcomeImpl.ok(effortInSeconds);
    }

    @Override
    public String formatDetailedEffort(FolioUser user, BigDecimal effortInHours, Folio folio, Position position)
    {
        // Only positions that have a member and are not revenue positions get the member text;
        // revenue positions and positions without a member get the position text.
        return ((position.getMember() != null) && !position.isRevenue()) ?
               detailedEffortForMember(user, folio, position) :
               detailedEffortForPosition(user, folio, position);
    }

    @Override
    public String formatToJiraStyleFromHours(BigDecimal daysPerWeek, BigDecimal hoursPerDay, BigDecimal effortInHours, java.util.Locale locale)
    {
        // Hours become seconds at scale 4, and the fraction is then dropped by longValue in
        // formatToJiraStyleFromSeconds.
        return formatToJiraStyleFromSeconds(
                daysPerWeek, hoursPerDay, MathUtils.multiply(effortInHours, SECONDS_PER_HOUR, 4), locale);
    }

    @Override
    public String formatToJiraStyleFromSeconds(BigDecimal daysPerWeek, BigDecimal hoursPerDay, BigDecimal effortInSeconds, java.util.Locale locale)
    {
        // longValue truncates any fractional seconds before formatting.
        return (effortInSeconds != null) ? jiraDurationFormatter.getFormattedDuration(daysPerWeek, hoursPerDay, effortInSeconds.longValue(), locale) : null;
    }

    @Override
    public String formatShortToJiraStyleFromSeconds(BigDecimal daysPerWeek, BigDecimal hoursPerDay, BigDecimal effortInSeconds, java.util.Locale locale)
    {
        return (effortInSeconds != null) ? jiraDurationFormatter.getShortFormattedDuration(daysPerWeek, hoursPerDay, effortInSeconds.longValue(), locale) : null;
    }

    @Override
    public String formatShortToJiraStyleFromHours(BigDecimal daysPerWeek, BigDecimal hoursPerDay, BigDecimal effortInHours, java.util.Locale locale)
    {
        // Unlike the full-length hours variant, this one checks the hours for null before
        // multiplying, and rounds the seconds at scale 0.
        return (effortInHours != null) ? jiraDurationFormatter.getShortFormattedDuration(
                daysPerWeek, hoursPerDay, MathUtils.multiply(effortInHours, SECONDS_PER_HOUR, 0).longValue(), locale) : null;
    }

    private String detailedEffortForMember(FolioUser user, Folio folio, Position position)
    {
        Maybe<Allocation> firstAllocation = position.getFirstAllocation();
        Maybe<Allocation> currentAllocation = position.getAllocationFor(TimeUtils.today(), folio);

        // No allocation covering today means the member is reported as inactive, whatever earlier
        // or later allocations exist.
        if (!currentAllocation.isDefined())
        {
            return user.getI18n().getText("kt.position.detailed.effort.inactive.member");
        }

        if (currentAllocation.get().isInactivePeriod())
        {
            // The idle range starts at the later of the allocation start and the folio start, so
            // an idle period that began before the folio is shown from the folio's start.
            String startDate = datePickerHelper.parseDateToString(DateUtils.latest(currentAllocation.get().getStartDate(), folio.getStartDate()));
            String endDate = datePickerHelper.parseDateToString(currentAllocation.get().getEndDate());

            return user.getI18n().getText("kt.position.detailed.effort.idle.member", startDate, endDate);
        }

        // this person has an active period
        String startDate = datePickerHelper.parseDateToString(
                DateUtils.latest(firstAllocation.get().getStartDate(), folio.getStartDate())
        );
        // The start date comes from the first allocation, clipped to the folio start, while the
        // percentage comes from today's allocation and is not rounded.
        return user.getI18n().getText("kt.position.detailed.effort.active.member", startDate, currentAllocation.get().getPercentage());
    }

    private String detailedEffortForPosition(FolioUser user, Folio folio, Position position)
    {
        // Only the first allocation is described; its end is clipped to the folio end but its
        // start is not clipped, and the percentage is rounded half-up to two places, so 33.335
        // shows as 33.34.
        Allocation allocation = position.getFirstAllocation().get();
        String startDate = datePickerHelper.parseDateToString(allocation.getStartDate());
        String endDate = datePickerHelper.parseDateToString(DateUtils.earliest(allocation.getEndDate(), folio.getEndDate()));
        return user.getI18n().getText("kt.folio.from.to.at", startDate, endDate, allocation.getPercentage().setScale(2, BigDecimal.ROUND_HALF_UP));
    }
}
