/*
 * Links a folio to an agile board through the GreenHopper REST API under /rest/greenhopper/1.0 and
 * copies that board's settings into the folio. checkCompatibility lists the boards, loads the
 * first board's edit model and runs every field extractor against it, caching the resulting error
 * collection in a field shared by all callers. enableService forces that check, while
 * getAgileStatus and synchronizeFolio reuse the cached result. synchronizeFolio then loads the
 * folio's own board, extracts seven values and writes them through the DAOs only when none failed.
 * The board-config extractors add problems to a caller-supplied ErrorCollection and return null,
 * while the rapid-view helpers throw FieldErrorException.
 */
package com.pridedor.folio.p2.service.agile;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.NwdDao;
import com.pridedor.folio.model.Status;
import com.pridedor.folio.model.StatusDao;
import com.pridedor.folio.model.WorkingDay;
import com.pridedor.folio.model.WorkingDayDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.util.I18n;
import com.pridedor.folio.web.client.FieldErrorException;
import com.pridedor.folio.web.client.RestClient;
import com.pridedor.folio.web.client.agile.AgileEntry;
import com.pridedor.folio.web.client.agile.AgileService;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;

import org.joda.time.LocalDate;
import org.joda.time.format.ISODateTimeFormat;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring beans are singletons by default, so the cached compatibility result below is held once
 * for every user and request served by this service.
 */
@Service
public class AgileServiceImpl extends AbstractResultService implements AgileService
{

    @Autowired
    private NwdDao nwdDao;

    @Autowired
    private WorkingDayDao workingDayDao;

    @Autowired
    private StatusDao statusDao;

    @Autowired
    private RestClient restClient;


    /**
     * Cached outcome of the last compatibility check: an empty collection means the first board's
     * configuration could be read, and a filled one lists the failures. It is null both before the
     * first check and after a check that found no boards, and because a null cache is never
     * reused, every non-forced call in those states queries the server again.
     */
    private ErrorCollection compatibilityErrors;


    /**
     * Runs a fresh compatibility check and reports success unless errors were found; a null
     * result, meaning no boards exist, also ends in ok(true).
     */
    @Override
    public ServiceOutcome<Boolean> enableService(final FolioUser user)
    {
        final I18n i18n = user.getI18n();

        // Force the check of agile availability
        final ErrorCollection compatibilityErrors = checkCompatibility(user, true);

        if (compatibilityErrors != null && compatibilityErrors.hasAnyErrors())
        {
            // A new collection is built because the returned one is the cached field itself;
            // adding the generic message to it directly would leave that message in the cache for
            // every later call.
            final ErrorCollection serviceErrors = new SimpleErrorCollection();
            serviceErrors.addErrorCollection(compatibilityErrors);
            serviceErrors.addErrorMessage(i18n.getText("kt.error.agile.agile.generic"), ErrorCollection.Reason.NOT_FOUND);

            return ServiceOutcomeImpl.from(serviceErrors, false);
        }

        return ServiceOutcomeImpl.ok(true);
    }

    /**
     * Available only when a check ran and found no errors; a null result, meaning no boards exist,
     * reports the service as unavailable, unlike enableService, which treats the same result as
     * success.
     */
    @Override
    public AgileEntry getAgileStatus(final FolioUser user)
    {
        final ErrorCollection compatibilityErrors = checkCompatibility(user);

        final AgileEntry ghEntry = new AgileEntry();
        ghEntry.isAvailable = compatibilityErrors != null && !compatibilityErrors.hasAnyErrors();

        return ghEntry;
    }

    @Override
    public ServiceOutcome<Folio> synchronizeFolio(final FolioUser user, final Folio folio)
    {
        // A folio without a linked board has nothing to synchronize and is returned unchanged.
        if (folio.getRapidViewId() == null)
        {
            return ServiceOutcomeImpl.ok(folio);
        }

        final ErrorCollection compatibilityErrors = checkCompatibility(user);

        // Null means the server lists no boards, so there is no configuration to read and the
        // folio is returned as it is.
        if (compatibilityErrors == null)
        {
            return ServiceOutcomeImpl.ok(folio);
        }
        else if (compatibilityErrors.hasAnyErrors())
        {
            return ServiceOutcomeImpl.from(compatibilityErrors, folio);
        }

        // The compatibility collection holds no errors at this point; copying it keeps
        // synchronization failures out of the cached compatibility result.
        final ErrorCollection synchronizationErrors = new SimpleErrorCollection();
        synchronizationErrors.addErrorCollection(compatibilityErrors);

        synchronizeFolioWithBoard(user, folio, synchronizationErrors);

        return ServiceOutcomeImpl.from(synchronizationErrors, folio);
    }

    /**
     * Reads the edit model of the folio's own board and applies it in one pass. All seven values
     * are extracted first, each adding its own error on failure, and nothing is written unless
     * every extraction succeeded, so a folio is never left with a mix of old and new board
     * settings. Exceptions from the REST call are turned into errors or, for an HTTP error status,
     * into unlinking the folio.
     */
    @SuppressWarnings("unchecked")
    private void synchronizeFolioWithBoard(final FolioUser user, final Folio folio,
            final ErrorCollection synchronizationErrors)
    {
        try
        {
            // Retrieve board config DTO
            final ServiceOutcome boardConfigOut = restClient
                    .call(
                            "/rest/greenhopper/1.0",
                            new String[]
                            { "rapidviewconfig", "editmodel" }, getQueryParams(folio.getRapidViewId()), true);

            if (boardConfigOut.isValid())
            {
                final Map boardConfig = (Map) boardConfigOut.getReturnedValue();

                // Retrieve required fields
                final String name = getName(user, boardConfig, synchronizationErrors);

                final Long filterId = getFilterId(user, boardConfig, synchronizationErrors);

                final String earnedFieldId = getEarnedFieldId(user, boardConfig, synchronizationErrors);

                final List<String> boardStatusIds = getBoardStatusIds(user, boardConfig, synchronizationErrors);

                final Double boardHoursPerDay = getHoursPerDay(user, boardConfig, synchronizationErrors);

                final List<Integer> boardsWeekDays = getBoardsWeekDays(user, boardConfig, synchronizationErrors);

                final List<LocalDate> boardNwds = getNoneWorkingDays(user, boardConfig, synchronizationErrors);

                // Extractors return null on failure, so this check also keeps those nulls away
                // from the writers below; synchronizeWeekDays, for example, unboxes the hours
                // value.
                if (!synchronizationErrors.hasAnyErrors())
                {
                    // RapidView Name
                    folio.setRapidViewName(name);

                    // Queries
                    jiraService.synchronizeQueries(user, filterId, folio.getSavedFilterId());

                    // Earned Field Id
                    synchronizeEarnedField(folio, earnedFieldId);

                    // Statuses
                    synchronizeStatuses(folio, boardStatusIds);

                    // Week days
                    synchronizeWeekDays(user, folio, boardsWeekDays, boardHoursPerDay);

                    // None working days
                    synchronizeNwds(folio, boardNwds);
                }
            }
            else
            {
                // The call itself failed; its errors are passed on to the caller and nothing on
                // the folio changes.
                synchronizationErrors.addErrorCollection(boardConfigOut.getErrorCollection());

                logError(ErrorCollectionUtils.getFirstErrorMessage(boardConfigOut.getErrorCollection()).getOrNull());
            }

        }
        catch (final UniformInterfaceException ex)
        {
            // An HTTP error status for the board is treated as the board being gone: the folio is
            // unlinked and no error is added, so the caller sees no failure from this path.
            logInfo("RapidView " + folio.getRapidViewId() + " was not found: (" + ex.getResponse().getStatus() + ")");

            breakAssociation(user, folio);
        }
        catch (final ClientHandlerException ex)
        {
            // connection problem with GreenHopper
            synchronizationErrors.addErrorMessage(user.getI18n().getText("kt.error.agile.connection.timeout"),
                    ErrorCollection.Reason.NOT_FOUND);

            logError("FOLIO - Agile connection timeout... ***Disabling bridge");
        }
        catch (final Exception ex)
        {
            // Server error
            synchronizationErrors.addErrorMessage(user.getI18n().getText("kt.error.agile.internal"),
                    ErrorCollection.Reason.SERVER_ERROR);

            logError("FOLIO - Agile internal error... ***Disabling bridge");
            logException(ex);
        }
    }

    /**
     * Checks the agile compatibility, reusing the cached result when available
     * 
     * @param user
     *            - authenticated user
     */
    private ErrorCollection checkCompatibility(final FolioUser user)
    {
        return checkCompatibility(user, false);
    }

    /**
     * Only the first listed board is examined, so the result says whether that board's
     * configuration can be read, not whether any particular folio's board can. Every path except
     * the no-board case stores its collection in the cache before returning.
     */
    @SuppressWarnings("unchecked")
    private ErrorCollection checkCompatibility(final FolioUser user, final boolean force)
    {
        // Agile compatibility checks are only run once unless forced
        if (!force && compatibilityErrors != null)
        {
            return compatibilityErrors;
        }

        final ErrorCollection errors = new SimpleErrorCollection();

        try
        {
            // Get the first board id found using RapidView Api
            final ServiceOutcome rapidViewsOut = restClient
                    .call(
                            "/rest/greenhopper/1.0",
                            new String[]
                            { "rapidviews", "list" }, getSearchQueryParams(), true);

            if (!rapidViewsOut.isValid())
            {
                errors.addErrorCollection(rapidViewsOut.getErrorCollection());

                logError(ErrorCollectionUtils.getFirstErrorMessage(rapidViewsOut.getErrorCollection()).getOrNull());
            }
            else
            {
                // Throws FieldErrorException when the views list, or the first board's id or
                // sprint flag, is missing or of the wrong type; that exception is handled below.
                final Long rapidViewId = getFirstRapidViewId((Map) rapidViewsOut.getReturnedValue());

                // No boards, store and return the success
                if (rapidViewId == null)
                {
                    // Storing null rather than an empty collection leaves the cache unfilled, so
                    // the next non-forced call lists the boards again.
                    compatibilityErrors = null;

                    return null;
                }

                // Get the agile information of the board
                final ServiceOutcome boardConfigOut = restClient
                        .call(
                                "/rest/greenhopper/1.0",
                                new String[]
                                { "rapidviewconfig", "editmodel" }, getQueryParams(rapidViewId), true);

                if (boardConfigOut.isValid())
                {
                    final Map boardConfig = (Map) boardConfigOut.getReturnedValue();

                    // Return values are ignored; each call is made only for the errors it adds, so
                    // one bad field does not hide the others.
                    getName(user, boardConfig, errors);

                    getFilterId(user, boardConfig, errors);

                    getEarnedFieldId(user, boardConfig, errors);

                    getBoardStatusIds(user, boardConfig, errors);

                    getHoursPerDay(user, boardConfig, errors);

                    getBoardsWeekDays(user, boardConfig, errors);

                    getNoneWorkingDays(user, boardConfig, errors);
                }
                else
                {
                    errors.addErrorCollection(boardConfigOut.getErrorCollection());

                    logError(ErrorCollectionUtils.getFirstErrorMessage(boardConfigOut.getErrorCollection()).getOrNull());
                }
            }

        }
        catch (final FieldErrorException ex)
        {
            // Failed resolving a field
            errors.addErrorMessage(user.getI18n().getText(ex.getMessageKey(), ex.getFieldId()),
                    ErrorCollection.Reason.SERVER_ERROR);

            logError("FOLIO - Agile compatibility error... ***Disabling bridge");
        }
        catch (final UniformInterfaceException ex)
        {
            // Agile is not installed
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.not.found"), ErrorCollection.Reason.NOT_FOUND);

            // In this check an HTTP error status from either call is read as the agile service not
            // being installed, whereas during folio synchronization the same exception means the
            // board was removed.
            logError("Could not connect to GreenHopper (" + ex.getResponse().getStatus() + ") ***Disabling bridge");
        }
        catch (final ClientHandlerException ex)
        {
            // connection problem with GreenHopper
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.connection.timeout"),
                    ErrorCollection.Reason.NOT_FOUND);

            logError("FOLIO - Agile connection timeout... ***Disabling bridge");
        }
        catch (final Exception ex)
        {
            // Server error
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.internal"),
                    ErrorCollection.Reason.SERVER_ERROR);

            logError("FOLIO - Agile internal error... ***Disabling bridge");
            logException(ex);
        }

        // Every handled failure also ends here, so a connection timeout is cached like a
        // configuration error and is only retried by a forced check from enableService.
        compatibilityErrors = errors;

        return errors;
    }

    /**
     * Unlinks a folio whose board has disappeared, but only when the user may edit it; otherwise
     * the folio keeps its board id and the next synchronization tries that board again.
     */
    private void breakAssociation(final FolioUser user, final Folio folio)
    {
        if (!user.canEdit(folio))
        {
            return;
        }

        folio.setRapidViewId(null);
        folioDao.update(user, folio);
    }

    /**
     * Fills the earned field only while the folio has none, so a value already set on the folio is
     * never replaced by the board's estimation field. The update is made with a null user.
     */
    private void synchronizeEarnedField(final Folio folio, final String earnedFieldId)
    {
        if (folio.getEarnedFieldId() != null)
        {
            return;
        }

        folio.setEarnedFieldId(earnedFieldId);
        folioDao.update(null, folio);
    }

    /**
     * Makes the folio's statuses match the board's status ids in two passes: ids on the board but
     * not on the folio are persisted, and statuses whose id the board lacks are deleted. Example:
     * folio {1, 3} and board {1, 2} persists 2 and deletes 3.
     */
    private void synchronizeStatuses(final Folio folio, final List<String> boardStatusIds)
    {
        boolean updated = false;

        // Ids are copied into a plain list first so the first loop can test membership with
        // contains.
        final List<String> folioStatusIds = getFolioStatusIds(folio);

        for (final String statusId : boardStatusIds)
        {
            if (!folioStatusIds.contains(statusId))
            {
                statusDao.persist(null, Status.createFieldsMap(statusId, folio.getId()));

                updated = true;
            }
        }

        for (final Status status : folio.getStatuses())
        {
            if (!boardStatusIds.contains(status.getStatusId()))
            {
                statusDao.delete(status.getId());

                updated = true;
            }
        }

        // Inform folio to refresh the status list in case of any update
        if (updated)
        {
            // Runs once after both loops rather than once per change, and is skipped entirely when
            // nothing changed.
            folioDao.initializeStatuses(folio);
        }
    }

    /**
     * Sets each existing working day of the folio to the board's hours per day when its weekday
     * number is in the board's list, and to zero otherwise. Only days whose hours differ are sent,
     * in one batch update followed by a cache reset. Example: a board with Monday to Friday at 8.0
     * hours gives days 1 to 5 the value 8.0 and days 6 and 7 the value 0.0.
     */
    private void synchronizeWeekDays(final FolioUser user, final Folio folio, final List<Integer> boardsWeekDays,
            final Double boardHoursPerDay)
    {
        Double hours;
        final List<WorkingDay> workingDaysToUpdate = Lists.newArrayList();

        for (final WorkingDay workingDay : folio.getWorkingDays())
        {
            // The int 0 and the Double are promoted to double in the conditional, so hours is
            // always a Double, and a day off gets 0.0 rather than an Integer 0 when compared
            // below.
            hours = (boardsWeekDays.indexOf(workingDay.getWeekDay()) < 0 ? 0 : boardHoursPerDay);

            if (!workingDay.getHours().equals(hours))
            {
                workingDay.setHours(hours);
                workingDaysToUpdate.add(workingDay);
            }
        }

        // When no day changed, the cache reset is skipped as well.
        if (!workingDaysToUpdate.isEmpty())
        {
            workingDayDao.updateWorkingDays(null, folio.getId(), workingDaysToUpdate);

            resetCaches(user, folio);
        }
    }

    /**
     * Replaces the whole non-working-day list when the board's dates differ as a set from the
     * folio's, then reloads those dates into the folio.
     */
    private void synchronizeNwds(final Folio folio, final List<LocalDate> boardNwds)
    {
        if (!datesAreEquals(boardNwds, folio.getNonWorkingDates()))
        {
            nwdDao.updateNwds(null, folio.getId(), boardNwds);

            folioDao.initializeNonWorkingDays(folio);
        }
    }

    /**
     * Only the first listed board is looked at; an empty list returns null, which
     * checkCompatibility stores as the no-board result.
     */
    private Long getFirstRapidViewId(final Map views)
    {
        final List<Map> rapidViews = getRapidViews(views);

        if (rapidViews.isEmpty())
        {
            return null;
        }

        final Long rapidViewId = getRapidViewId(rapidViews.get(0));

        // Validates that the field is present and boolean
        getIsSprintSupportEnabled(rapidViews.get(0));

        return rapidViewId;
    }

    /**
     * Because of type erasure the cast only checks that the value is a List; its elements are not
     * checked, so a non-map element fails later as a ClassCastException outside this catch.
     */
    private List<Map> getRapidViews(final Map views)
    {
        try
        {
            final List<Map> rapidViews = (List<Map>) views.get("views");

            if (rapidViews == null)
            {
                throw new FieldErrorException("kt.error.agile.retrieve.field", "Views");
            }

            return rapidViews;
        }
        catch (final ClassCastException ex)
        {
            throw new FieldErrorException("kt.error.agile.casting.field", "Views");
        }
    }

    /**
     * The decoded number may be an Integer or a Long, so both are accepted and widened to Long;
     * any other type, or a missing id, throws FieldErrorException with the matching message key.
     */
    private Long getRapidViewId(final Map rapidView)
    {
        final Object rapidViewId = rapidView.get("id");

        if (rapidViewId == null)
        {
            throw new FieldErrorException("kt.error.agile.retrieve.field", "RapidViewId");
        }

        if (rapidViewId instanceof Long)
        {
            return (Long) rapidViewId;
        }

        if (rapidViewId instanceof Integer)
        {
            return ((Integer) rapidViewId).longValue();
        }

        throw new FieldErrorException("kt.error.agile.casting.field", "RapidViewId");
    }

    /**
     * Checks presence and type only; its one caller discards the returned value.
     */
    private Boolean getIsSprintSupportEnabled(final Map rapidView)
    {
        final Object sprintSupportEnabled = rapidView.get("sprintSupportEnabled");
        if (sprintSupportEnabled == null)
        {
            throw new FieldErrorException("kt.error.agile.retrieve.field", "SprintSupportEnabled");
        }

        if (!(sprintSupportEnabled instanceof Boolean))
        {
            throw new FieldErrorException("kt.error.agile.casting.field", "SprintSupportEnabled");
        }

        return (Boolean) sprintSupportEnabled;
    }

    /**
     * Unlike the other extractors this one has no try block, so a non-string name throws a
     * ClassCastException that reaches the caller's generic Exception handler instead of adding a
     * casting error.
     */
    private String getName(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        final String name = (String) boardConfig.get("name");

        if (name == null)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "Name"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return name;
    }

    /**
     * The filter config may wrap its content under a success key, in which case the inner map is
     * used. The id may be a Long or an Integer; if the Integer cast in the inner catch also fails,
     * that exception escapes to the outer catch and is reported as a casting error. A missing
     * filterConfig map causes a NullPointerException, reported as a missing field.
     */
    private Long getFilterId(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            Map filterConfig = (Map) boardConfig.get("filterConfig");

            filterConfig = filterConfig.get("success") != null ? (Map) filterConfig.get("success") : filterConfig;

            try
            {
                return (Long) filterConfig.get("id");
            }
            catch (final ClassCastException ex)
            {
                return ((Integer) filterConfig.get("id")).longValue();
            }
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "FilterId"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "FilterId"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    /**
     * When the board estimates by a field, that field's id is returned; for any other typeId the
     * string key is returned. A missing level or a missing typeId ends in a NullPointerException,
     * reported as a missing CurrentEstimationStatistic.
     */
    private String getEarnedFieldId(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            final Map estimationStatisticConfig = (Map) boardConfig.get("estimationStatisticConfig");
            final Map currentEstimationStatistic = (Map) estimationStatisticConfig.get("currentEstimationStatistic");

            final String type = (String) currentEstimationStatistic.get("typeId");

            return type.equals("field") ? (String) currentEstimationStatistic.get("fieldId") : "key";
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "CurrentEstimationStatistic"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "CurrentEstimationStatistic"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    private List<String> getBoardStatusIds(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            final List<String> statusIds = Lists.newArrayList();

            Map rapidListConfig = (Map) boardConfig.get("rapidListConfig");
            rapidListConfig = rapidListConfig.get("success") != null ? (Map) rapidListConfig.get("success")
                    : rapidListConfig;

            final List<Map> mappedColumns = (List) rapidListConfig.get("mappedColumns");
            final Map column = mappedColumns.get(mappedColumns.size() - 1);

            for (final Map status : (List<Map>) column.get("mappedStatuses"))
            {
                statusIds.add((String) status.get("id"));
            }

            return statusIds;
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "MappedStatuses"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "MappedStatuses"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    /**
     * Both the Double cast and the Integer fallback sit inside the outer try, so a value of any
     * third type ends as a casting error. Example: 8 decoded as an Integer becomes 8.0, and 7.5
     * decoded as a Double stays 7.5.
     */
    private Double getHoursPerDay(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            final Map globalConfig = (Map) boardConfig.get("globalConfig");
            final Map timeTrackingConfig = (Map) globalConfig.get("timeTrackingConfig");

            try
            {
                // Hours per day may be decoded as Double or, when whole, as Integer. A missing
                // value is reported as a missing field.
                return ((Double) timeTrackingConfig.get("hoursPerDay")).doubleValue();
            }
            catch (final ClassCastException ex)
            {
                return ((Integer) timeTrackingConfig.get("hoursPerDay")).doubleValue();
            }
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "HoursPerDay"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "HoursPerDay"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    /**
     * Maps the seven weekday flags to the numbers 1 for Monday through 7 for Sunday, the same
     * numbering Joda-Time uses for days of the week, and the list keeps that order. Example:
     * Monday to Friday set gives [1, 2, 3, 4, 5]. An absent flag unboxes null and is reported as a
     * missing WeekDays field.
     */
    private List<Integer> getBoardsWeekDays(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            final List<Integer> boardsWeekDays = Lists.newArrayList();

            final Map workingDaysConfig = (Map) boardConfig.get("workingDaysConfig");
            final Map weekDays = (Map) workingDaysConfig.get("weekDays");

            if ((Boolean) weekDays.get("monday"))
            {
                boardsWeekDays.add(1);
            }

            if ((Boolean) weekDays.get("tuesday"))
            {
                boardsWeekDays.add(2);
            }

            if ((Boolean) weekDays.get("wednesday"))
            {
                boardsWeekDays.add(3);
            }

            if ((Boolean) weekDays.get("thursday"))
            {
                boardsWeekDays.add(4);
            }

            if ((Boolean) weekDays.get("friday"))
            {
                boardsWeekDays.add(5);
            }

            if ((Boolean) weekDays.get("saturday"))
            {
                boardsWeekDays.add(6);
            }

            if ((Boolean) weekDays.get("sunday"))
            {
                boardsWeekDays.add(7);
            }

            return boardsWeekDays;
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "WeekDays"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "WeekDays"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    /**
     * Parses each entry's iso8601Date with the ISO year-month-day pattern; text the parser rejects
     * throws IllegalArgumentException, reported like a wrong type. A missing workingDaysConfig or
     * nonWorkingDays list causes a NullPointerException reported as a missing field, and an empty
     * list yields an empty result.
     */
    private List<LocalDate> getNoneWorkingDays(final FolioUser user, final Map boardConfig, final ErrorCollection errors)
    {
        try
        {
            final List<LocalDate> boardNwds = Lists.newArrayList();

            final Map workingDaysConfig = (Map) boardConfig.get("workingDaysConfig");

            final List<Map> nonWorkingDays = (List<Map>) workingDaysConfig.get("nonWorkingDays");

            for (final Map nonWorkingDay : nonWorkingDays)
            {
                // Only picks the date information and dismisses the others
                boardNwds.add(new LocalDate(ISODateTimeFormat.date().parseDateTime(
                        (String) nonWorkingDay.get("iso8601Date"))));
            }

            return boardNwds;
        }
        catch (IllegalArgumentException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "NonWorkingDays"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final ClassCastException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.casting.field", "NonWorkingDays"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }
        catch (final NullPointerException ex)
        {
            errors.addErrorMessage(user.getI18n().getText("kt.error.agile.retrieve.field", "NonWorkingDays"),
                    ErrorCollection.Reason.SERVER_ERROR);
        }

        return null;
    }

    /**
     * Collects the folio's status ids so synchronizeStatuses can test board ids against them with
     * contains.
     */
    private List<String> getFolioStatusIds(final Folio folio)
    {
        final List<String> statusIds = Lists.newArrayList();

        for (final Status status : folio.getStatuses())
        {
            statusIds.add(status.getStatusId());
        }

        return statusIds;
    }

    private MultivaluedMap getSearchQueryParams()
    {
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("query", "");

        return queryParams;
    }

    /**
     * String.valueOf on a null Long yields the text null, so both callers make sure the id is set
     * before calling this.
     */
    private MultivaluedMap getQueryParams(final Long rapidViewId)
    {
        final MultivaluedMap<String, String> queryParams = new MultivaluedMapImpl();
        queryParams.add("rapidViewId", String.valueOf(rapidViewId));

        return queryParams;
    }

    /**
     * Compares the lists as sets: equal sizes plus each element of one found in the other. Order
     * is ignored, so [a, b] equals [b, a]; repeats are only seen through the size, so [a, a, b]
     * and [a, b, b] also count as equal.
     */
    private boolean datesAreEquals(final List<LocalDate> dates1, final List<LocalDate> dates2)
    {
        if (dates1.size() != dates2.size())
        {
            return false;
        }

        for (final LocalDate date : dates1)
        {
            if (!dates2.contains(date))
            {
                return false;
            }
        }

        for (final LocalDate date : dates2)
        {
            if (!dates1.contains(date))
            {
                return false;
            }
        }

        return true;
    }
}
