/*
 * Shared constants for the plan core: short field and parameter names, i18n message keys for
 * validation errors and export headers, import field names and permission flag names. As interface
 * fields, each is implicitly public, static and final. They are read as Constants.NAME, as
 * DateFieldFormatValidator does, or inherited by implementing the interface.
 */
package com.pridedor.jira.plan.core.util;

import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;

public interface Constants {
    String PLANNING_PERMISSION_KEY = "tempo.planner.plan.permission";
    String PLAN_CORE_PLUGIN_KEY = "com.pridedor.tempo-plan-core";
    String EXPAND_ALLOCATION_CHILDREN = "children";
    /**
     * Joda-style pattern with a four-digit year, a two-digit month and a two-digit day separated
     * by hyphens, the same layout the two boundary dates below are written in.
     */
    String ISO_DATE_FORMAT = "yyyy-MM-dd";
    String PERMISSION = "permission";
    /**
     * The lower and upper boundary dates are plain strings, so callers must parse them, for
     * example with ISO_DATE_FORMAT, before comparing them with real dates.
     */
    String ABSOLUTE_FIRST_DATE = "1753-01-01";
    String ABSOLUTE_LAST_DATE = "9999-12-31";
    /**
     * Typed long to match the long plan item ids taken by methods such as
     * PlanItemHelper.getProject.
     */
    long DEFAULT_IMPORT_PLANITEMID = -10;
    /**
     * Unlike the other members, this is an enum value rather than a string, so it carries the
     * PlanWorkflowStatus type directly.
     */
    PlanWorkflowStatus DEFAULT_APPROVAL_STATUS = PlanWorkflowStatus.REQUESTED;

    /**
     * Plain names compared with String.equals, so case matters. COMMITMENT shares its value with
     * PLANNED_TIME_FRACTION_FIELD, and START_TIME shares its value with START_DATE_FIELD.
     */
    String ALLOCATION = "allocation";
    String ASSIGNEE = "assignee";
    String CUSTOMFIELD = "customfield";
    String DATES = "dates";
    String DATE = "date";
    String START_DATE = "startDate";
    String END_DATE = "endDate";
    String START_TIME = "startTime";
    String DURATION = "duration";
    String PLAN_ITEM = "planItem";
    String SCOPE = "scope";
    String QUERY = "query";
    String USER = "user";
    String STATUS = "status";
    String OWNER = "owner";
    String COMMITMENT = "commitment";
    String SECONDS_PER_DAY = "secondsPerDay";
    /**
     * Capitalised, unlike the neighbouring names, so a lowercase "issue" does not match it.
     */
    String ISSUE = "Issue";
    String USER_FILTER = "userFilter";
    String DEFAULT_FILTER = "default";
    String PARSE_ERROR = "parseError";
    String PLANS_EXPORT = "Plans";

    // Error messages
    String ASSIGNEE_KEY_ERROR = "tempo-planning-api.plan.allocation.error.assignee.key";
    /**
     * These are message keys, not text. They are either resolved through I18nResources, as
     * TeamServiceHelper does with getText, or stored in a FieldValidationResult failure, as
     * DateFieldFormatValidator does.
     */
    String ASSIGNEE_TYPE_ERROR = "tempo-planning-api.plan.allocation.error.assignee.type";
    String DATE_OUTSIDE_OF_RANGE_ERROR = "tempo-planning-api.plan.allocation.error.date.range";
    String DURATION_ERROR = "tempo-planning-api.plan.allocation.error.duration";
    String PLAN_ITEM_TYPE_ERROR = "tempo-planning-api.plan.allocation.error.plan.item.type";
    String QUERY_ERROR = "tempo-planning-api.plan.allocation.error.query";
    String SCOPE_TYPE_ERROR = "tempo-planning-api.plan.allocation.error.scope.type";
    String NULL_END_DATE_ERROR = "tempo-planning-api.null.end.date";
    String NULL_START_DATE_ERROR = "tempo-planning-api.null.start.date";
    String END_BEFORE_START_ERROR = "tempo-planning-api.start.must.be.before.end";
    /**
     * Shared by the start and end date checks in DateFieldFormatValidator, so the failing field is
     * told apart by the field name in the result, not by this key.
     */
    String ANSI_DATE_FORMAT_ERROR = "tempo-planning-api.validation.invalid.ansi.date.format";
    String TIME_FORMAT_ERROR = "tempo-planning-api.validation.invalid.time.format";
    String ALLOCATION_NULL_ERROR = "tempo-planning-api.allocation.null";
    String ALLOCATION_NOT_FOUND_ERROR = "tempo-planning-api.allocation.not.found";
    /**
     * The missing-commitment key and SECONDS_PER_DAY_ERROR below cover the two values that
     * AllocationCommitmentHelper converts between.
     */
    String COMMITMENT_ERROR = "tempo-planning-api.commitment.not.found";
    String COMMITMENT_NEGATIVE_ERROR = "tempo-planning-api.commitment.negative";
    String SECONDS_PER_DAY_ERROR = "tempo-planning-api.seconds.per.day.not.found";
    String ILLEGAL_START_DATE_ERROR = "tempo-planning-api.illegal.start";
    String ILLEGAL_END_DATE_ERROR = "tempo-planning-api.illegal.end";
    String NO_FILTER_NAME_ERROR = "tempo-planning-api.filters.no.name.specified";
    String NO_FILTER_CREATOR_ERROR = "tempo-planning-api.filters.no.creator.specified";
    String DUPLICATE_FILTER_NAME_ERROR = "tempo-planning-api.filters.name.already.exists";
    String FILTER_NOT_FOUND_ERROR = "tempo-planning-api.filters.not.found";
    String NULL_INPUT_FILTER_ERROR = "tempo-planning-api.filters.null.input";

    // Export constants
    String PLANNED_FOR_EXPORT = "tempo-planning-api.export.planned.for";
    /**
     * Export header captions are message keys, so the visible column titles come from the resource
     * bundle, not from these strings.
     */
    String PLANNED_FOR_TYPE_EXPORT = "tempo-planning-api.export.planned.for.type";
    String PLANNED_FOR_KEY_EXPORT = "tempo-planning-api.export.planned.for.key";
    String PLAN_ITEM_TYPE_EXPORT = "tempo-planning-api.export.plan.item.type";
    String PLAN_ITEM_PROJECT_KEY_EXPORT = "tempo-planning-api.export.plan.item.project.key";
    String PLAN_ITEM_KEY_EXPORT = "tempo-planning-api.export.plan.item.key";
    String PLAN_ITEM_NAME_EXPORT = "tempo-planning-api.export.plan.item.name";
    String PLAN_ITEM_DESCRIPTION_EXPORT = "tempo-planning-api.export.plan.item.description";
    String PLAN_SUMMARY_EXPORT = "tempo-planning-api.export.plan.summary";
    String PLANNED_TIME_HOURS_EXPORT = "tempo-planning-api.export.planned.time.hours";
    String COMMITMENT_EXPORT = "tempo-planning-api.export.commitment";
    String HOURS_PER_DAY_EXPORT = "tempo-planning-api.export.hours.per.day";
    String INCLUDES_NON_WORKING_DAYS_EXPORT = "tempo-planning-api.export.includes.non.working.days";
    String START_DATE_EXPORT = "tempo-planning-api.export.start.date";
    String END_DATE_EXPORT = "tempo-planning-api.export.end.date";
    String REPEATED_PLAN_EXPORT = "tempo-planning-api.export.repeated.plan";
    String REPEAT_FREQUENCY_EXPORT = "tempo-planning-api.export.repeat.frequency";
    String REPEAT_UNTIL_EXPORT = "tempo-planning-api.export.repeat.until";
    String REFLECTED_PLAN_EXPORT = "tempo-planning-api.export.reflected.plan";
    String PLAN_ID_EXPORT = "tempo-planning-api.export.plan.id";
    String PARENT_PLAN_ID_EXPORT = "tempo-planning-api.export.parent.plan.id";
    String PLAN_CREATED_DATE_EXPORT = "tempo-planning-api.export.plan.created.date";
    String PLAN_CREATED_BY_EXPORT = "tempo-planning-api.export.plan.created.by";
    String LAST_PLAN_UPDATE_EXPORT = "tempo-planning-api.export.last.plan.update";
    String LAST_UPDATED_BY_EXPORT = "tempo-planning-api.export.last.updated.by";
    String SCOPE_TYPE_EXPORT = "tempo-planning-api.export.scope.type";
    String SCOPE_ID_EXPORT = "tempo-planning-api.export.scope.id";
    String PLAN_ITEM_ID_EXPORT = "tempo-planning-api.export.plan.item.id";
    String TEAM_NAME_EXPORT = "tempo-planning-api.export.team.name";
    String USER_ROLE_EXPORT = "tempo-planning-api.export.user.role";

    // Import constants
    String PLANNED_FOR_TYPE_FIELD = "assigneeType";
    /**
     * Import field names differ from the export wording. START_DATE_FIELD is startTime,
     * END_DATE_FIELD is endTime, and the hours-per-day field is hoursPerDay rather than seconds.
     */
    String USERNAME_TEAMID_FIELD = "teamIdOrUserName";
    String PLAN_ITEM_TYPE_FIELD = "planItemType";
    String PLAN_SUMMARY_FIELD = "description";
    String PLANNED_TIME_FRACTION_FIELD = "commitment";
    String PLANNED_TIME_HOURS_PER_DAY_FIELD = "hoursPerDay";
    String INCLUDE_NON_WORKING_DAYS_FIELD = "includeNonWorkingDays";
    String START_DATE_FIELD = "startTime";
    String END_DATE_FIELD = "endTime";
    String REPEATED_PLAN_FIELD = "recurring";
    String REPEAT_FREQUENCY_FIELD = "rule";
    String REPEAT_UNTIL_FIELD = "recurrenceEndDate";
    String REFLECTED_INSTANCE_FIELD = "reflected";
    String PLAN_ITEM_ID_FIELD = "planItemId";
    /**
     * The plural names hold the collections themselves, and the names ending in Keys or Ids hold
     * the matching identifier lists.
     */
    String USERS_FIELD = "users";
    String GROUPS_FIELD = "groups";
    String ROLES_FIELD = "roles";
    String TEAMS_FIELD = "teams";
    String USER_KEYS_FIELD = "userKeys";
    String ROLE_IDS_FIELD = "roleIds";
    String TEAM_IDS_FIELD = "teamIds";

    // Permission constants
    String CAN_EDIT_PLANS = "canEditPlans";
    /**
     * Permission flag name paired with CAN_EDIT_PLANS; both are plain names with no message key
     * prefix.
     */
    String CAN_APPROVE_PLANS = "canApprovePlans";
}
