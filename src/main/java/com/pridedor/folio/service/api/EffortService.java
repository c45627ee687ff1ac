package com.pridedor.folio.service.api;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.I18n;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Formatting of effort values.
 */
public interface EffortService {

    //number of seconds in 1 hour
    public static final BigDecimal SECONDS_PER_HOUR = new BigDecimal(3600);
    /**
     * Message keys for the detailed effort text; which one applies depends on the position and the
     * member's state.
     */
    public static final String DETAILED_EFFORT_FOR_A_POSITION = "kt.position.detailed.effort.position";
    public static final String DETAILED_EFFORT_FOR_A_POSITION_WITH_BUDGETED_EFFORT = "kt.position.detailed.effort.position.budgeted";
    public static final String DETAILED_EFFORT_FOR_AN_IDLE_MEMBER = "kt.position.detailed.effort.idle.member";
    public static final String DETAILED_EFFORT_FOR_AN_ACTIVE_MEMBER = "kt.position.detailed.effort.active.member";
    public static final String DETAILED_EFFORT_FOR_NOT_ACTIVE = "kt.position.detailed.effort.inactive.member";

    /**
     * Converts and sums the entered values for effort pieces
     * @param hours number of hours
     * @param minutes number of minutes
     * @param effort string representation of effort
     * @param i18n handler for outcomes during processing
     * @return effort in seconds
     */
    public ServiceOutcome<Long> convertEffortInSeconds(BigDecimal hours, BigDecimal minutes, String effort, I18n i18n);

    /**
     * Text describing effort for the folio, optionally limited to one position.
     */
    public String formatDetailedEffort(FolioUser currentUser, BigDecimal effort, Folio folio, Position limitToPosition);

    /**
     * Jira style text, for example 1h 30m; this variant treats the effort value as hours.
     */
    public String formatToJiraStyleFromHours(BigDecimal hours, BigDecimal minutes, BigDecimal seconds, Locale locale);

    /**
     * Same output, but the effort value is in seconds; mixing up the two variants scales the
     * result by 3600.
     */
    public String formatToJiraStyleFromSeconds(BigDecimal hours, BigDecimal minutes, BigDecimal seconds, Locale locale);

    /**
     * Short Jira style form of the seconds based variant.
     */
    public String formatShortToJiraStyleFromSeconds(BigDecimal hours, BigDecimal minutes, BigDecimal seconds, Locale locale);

    public String formatShortToJiraStyleFromHours(BigDecimal hours, BigDecimal minutes, BigDecimal seconds, Locale locale);
}
