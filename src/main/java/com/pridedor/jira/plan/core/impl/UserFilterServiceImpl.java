/*
 * Checks user filters and passes them to the filter persistence service, wrapping every result in
 * a ServiceOutcome that holds either the filter or an error collection. Create and update both run
 * validateFilter first. It needs a creator and a name, and it rejects a name that the same creator
 * already uses on a different filter. Lookups and deletes that find no filter return an error
 * marked NOT_FOUND. Before saving, a missing query is replaced by "default".
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.jira.plan.core.ao.UserFilterAOService;
import com.pridedor.jira.plan.core.api.UserFilter;
import com.pridedor.jira.plan.core.api.UserFilterService;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserFilterServiceImpl implements UserFilterService {

    private final UserFilterAOService userFilterAOService;
    private final I18nResources i18nResources;

    @Autowired
    public UserFilterServiceImpl(UserFilterAOService userFilterAOService,
        I18nResources i18nResources) {
        this.userFilterAOService = userFilterAOService;
        this.i18nResources = i18nResources;
    }

    /**
     * Validation runs before anything else, so an invalid filter never reaches storage. A query
     * that is null, empty or only whitespace is stored as "default".
     */
    @Override
    public ServiceOutcome<UserFilter> createUserFilter(@Nonnull UserFilter filter) {

        ErrorCollection errors = validateFilter(filter);
        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }

        if (StringUtils.isBlank(filter.getFilterQuery())) {
            filter.setFilterQuery("default");
        }

        return ServiceOutcomeImpl.ok(userFilterAOService.createUserFilter(filter));
    }

    /**
     * The filter's existence is checked before validation, so an unknown id yields NOT_FOUND even
     * when the filter is also invalid.
     */
    @Override
    public ServiceOutcome<UserFilter> updateUserFilter(UserFilter filter) {

        UserFilter userFilter = userFilterAOService.getUserFilter(filter.getId());
        if (userFilter == null) {
            return ServiceOutcomeImpl.from(getNotFoundError(filter.getId()));
        }

        ErrorCollection errors = validateFilter(filter);

        if (errors.hasAnyErrors()) {
            return ServiceOutcomeImpl.from(errors);
        }

        // Unlike create, only a null query becomes "default" here, so an empty or whitespace query
        // is stored as given.
        if (filter.getFilterQuery() == null) {
            filter.setFilterQuery("default");
        }

        return ServiceOutcomeImpl.ok(userFilterAOService.updateUserFilter(filter));
    }

    @Override
    public ServiceOutcome<UserFilter> deleteUserFilter(long id) {

        // The persistence call returns the removed filter, or null when there was none; null is
        // reported as not found.
        UserFilter userFilter = userFilterAOService.deleteUserFilter(id);

        if (userFilter == null) {
            return ServiceOutcomeImpl.from(getNotFoundError(id));
        }

        return ServiceOutcomeImpl.ok(userFilter);
    }

    @Override
    public ServiceOutcome<List<UserFilter>> getAllUserFilters() {

        // Listing never fails at this level: the persistence result is always wrapped as ok.
        return ServiceOutcomeImpl.ok(userFilterAOService.getAllUserFilters());
    }

    @Override
    public ServiceOutcome<List<UserFilter>> getUserFiltersByCreator(String userKey) {

        return ServiceOutcomeImpl.ok(userFilterAOService.getUserFiltersByCreator(userKey));
    }

    @Override
    public ServiceOutcome<UserFilter> getUserFilter(long id) {

        UserFilter userFilter = userFilterAOService.getUserFilter(id);
        if (userFilter == null) {
            return ServiceOutcomeImpl.from(getNotFoundError(id));
        } else {
            return ServiceOutcomeImpl.ok(userFilter);
        }
    }

    /**
     * The NOT_FOUND reason lets callers tell a missing filter from a validation failure; the
     * localized message includes the id.
     */
    private ErrorCollection getNotFoundError(long id) {

        final ErrorCollection errors = new SimpleErrorCollection();
        errors.addError("userFilter",
            i18nResources.getText("tempo-planning-api.filters.not.found", id));
        errors.addReason(ErrorCollection.Reason.NOT_FOUND);

        return errors;
    }

    /**
     * The name counts as free when the creator has no filter with it, or when the first match is
     * this same filter. Example: updating filter 7 while keeping its name "Team" finds filter 7
     * itself and passes, but a filter with a different id named "Team" for the same creator fails.
     * Only the first match is compared.
     */
    private boolean isNameAvailable(UserFilter filter) {
        List<UserFilter> filters = userFilterAOService
            .getUserFilterByNameAndCreator(filter.getUserKey(), filter.getFilterName());

        return filters == null || filters.isEmpty() || filters.get(0).getId() == filter.getId();
    }

    private ErrorCollection validateFilter(UserFilter filter) {

        ErrorCollection errors = new SimpleErrorCollection();

        if (filter == null) {
            errors.addError("userFilter", i18nResources.getText("tempo-planning-api.filters.null.input"));
        } else {

            String creator = filter.getUserKey();
            String filterName = filter.getFilterName();

            // When both creator and name are present, only the name clash can fail. Returning here
            // skips the reason step below, so a clash error carries no VALIDATION_FAILED reason.
            if (StringUtils.isNotBlank(creator) && StringUtils.isNotBlank(filterName)) {

                if (!isNameAvailable(filter)) {
                    errors.addError("userFilter", i18nResources.getText("tempo-planning-api.filters.name.already.exists"));
                }

                return errors;
            }

            // If both the creator and the name are blank, two separate errors are added.
            if (StringUtils.isBlank(creator)) {
                errors.addError("userFilter", i18nResources.getText("tempo-planning-api.filters.no.creator.specified"));
            }

            if (StringUtils.isBlank(filterName)) {
                errors.addError("userFilter", i18nResources.getText("tempo-planning-api.filters.no.name.specified"));
            }
        }

        // This reason is added only for null input or missing fields.
        if (errors.hasAnyErrors()) {
            errors.addReason(ErrorCollection.Reason.VALIDATION_FAILED);
        }

        return errors;
    }
}
