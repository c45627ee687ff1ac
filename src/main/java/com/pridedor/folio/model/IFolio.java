package com.pridedor.folio.model;

import com.google.common.base.Predicate;
import com.pridedor.folio.model.exchangerate.ExchangeRates;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.time.WorkingSchedule;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.util.fugue.Maybe;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.joda.time.LocalDate;

/**
 * Interface for any Folio (basic folio or composite folio)
 *
 */
public interface IFolio {

    /**
     * The ID of the folio
     *
     * @return folio's ID
     */
    Long getId();

    /**
     * will have the projectName-folioKey form when within the context of a JIRA project
     *
     * @return folio's key
     */
    String getKey();

    /**
     * @return folio's name
     */
    String getName();

    /**
     * @return Folio's description
     */
    String getDescription();

    /**
     * @return currency code (USD, EUR, JPY...)
     */
    String getCurrencyCode();

    /**
     * Period from the folio's start date to its end date, whatever its closed date (see {@link #getActivePeriod()}).
     *
     * {@link #getStartDate()}
     *
     * @return the period of the folio.
     */
    Period getPeriod();

    /**
     * @return true if this is a revenue folio, else it's a cost folio
     */
    boolean isWithRevenue();

    /**
     * Folio is 'open' if it has no closed date, that is if its status is pending, executing or expired. Closed folios
     * cannot be edited anymore and are read-only.
     *
     * @param user
     *            current user
     * @return <code>true</code> if the folio is open for edition by this user. It depends also on the user's group
     *         membership.
     */
    boolean isOpenForEditionBy(FolioUser user);

    /**
     * Start Date is used to build some time series starts at it.
     *
     * @return the start date of the folio.
     */
    LocalDate getStartDate();

    /**
     * End Date is the theoritical date of the closing of financial transactions.
     *
     * @return the end date of the folio.
     */
    LocalDate getEndDate();

    /**
     * Closing date is the effective date of the closing of financial transactions. Till the folio is explicitly closed,
     * it remains open. Folio can be closed when all the folio's resources has been unassigned.
     *
     * @return the closing date of the folio
     */
    LocalDate getClosedDate();

    /**
     * @return The last active day of the folio: the earlier of its end and closed dates; for a portfolio, the latest
     *         of its folios'.
     */
    LocalDate getLastActiveDate();

    /**
     * Working days of the folio. User defined to allow layers of folios with different working schedules.
     *
     * @return the folio's working schedule.
     */
    WorkingSchedule getWorkingSchedule();

    /**
     * @return true if progress reporting is based on earned values reporting.
     */
    boolean isWithEarned();

    /**
     * @return the values of custom fields for this folio, never <code>null</code>: empty if none, or incomplete if none
     *         was entered for some fields.
     */
    Map<Long, String> getCustomFieldValues();

    /**
     * @return a string representing the color associated with this folio.
     */
    String getColor();

    /**
     * @param collectionType : cost or revenue type to filter custom filed names on.
     * @return the names of custom fields for this folio, for the given type.
     */
    Map<Long, String> getCustomFieldNames(ExpenditureCollectionType collectionType);

    /**
     * @return the key of the folio's managing user, defaulting to its creator.
     */
    String getOwnerUserKey();

    /**
     * @return the name of the customer - client, entity, department for which the project is performed.
     *         May be <code>null</code> or an empty string
     */
    String getCustomer();

    /**
     * @return the tolerance as a percentage.
     */
    Double getTolerance();

    /**
     * @return the reserve as a percentage.
     */
    Double getReserve();

    /**
     * @return the contingency as a percentage.
     */
    Double getContingency();

    /**
     * Explores this folio and return all folios taking into folio option "Consolidate sub folios".
     * <p>
     * When folio's to include are composite sub-folios, they are included only if specifically set to be consolidated.
     * They are returned too but if they're not consolidated, their children are not.
     *
     * @return all folios taking into folio option "Consolidate sub folios".
     */
    Collection<Folio> expand(boolean withViewableSubDescendantsOnly);

    /**
     * @return <code>true</code> if the folio is not closed and has not started, based on today's date.
     */
    boolean isPending();

    /**
     * @return <code>true</code> if the folio is considered in progress on the current date.
     */
    boolean isExecuting();

    /**
     * @return <code>true</code> if the folio is expired on the current date.
     */
    boolean isExpired();

    /**
     * @param date
     *            the date to check the status for
     * @return the folio status, one of {@link FolioStatus}.
     */
    String getStatusOn(LocalDate date);

    /**
     * @return true if this folio has been closed already
     */
    boolean isClosed();

    /**
     * @return this folio's period of activity.
     */
    Period getActivePeriod();

    /**
     * @return one of {@link FolioStatus}
     */
    String getStatus();

    /**
     * @return <code>true</code> if this is an all-evm folio, that is only Earned Value and Actual Cost allowed.
     */
    boolean isAllEvm();

    /**
     * Check that this folio is an ancestor of the given folio; a folio is not its own ancestor.
     *
     * @param folio
     *            : the folio to check.
     * @return <code>true</code> if this folio is an ancestor of the given folio
     */
    boolean isAncestorOf(IFolio folio);

    /**
     * @return a copy of this folio without ID or key
     */
    IFolio copy();

    /**
     * @param potentialDescendants
     *            : folios to check as potential descendants of this folio.
     * @return the list of given folios that are descendant of the current folio.
     */
    List<IFolio> findChildrenIn(Collection<? extends IFolio> potentialDescendants);

    /**
     * @param potentialDescendants
     *            : folios to check as potential descendants of this folio.
     * @return the list of names of given folios that are descendant of the current folio.
     */
    List<String> findChildrenNamesIn(Collection<? extends IFolio> potentialDescendants);

    /**
     * returns all folios between this folio and the given folio, included.
     * <p>
     * Note: loading everything could be considered not performant enough, but taking as fact that the runtime tree in
     * memory should probably never be higher than 3 levels, this is acceptable.
     *
     * @param folio
     *            : the folio to reach
     * @return All folios between this folio and the given folio, included.
     */
    Maybe<List<IFolio>> getPathTo(IFolio folio);

    /**
     * @return Exchange rates used to compute costs in the currency of the folio.
     */
    ExchangeRates getExchangeRates();

    /**
     * Factories for Guava predicates used to filter folio collections.
     */
    public static class Predicates {

        public static Predicate<IFolio> isWithEarned() {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    return folio.isWithEarned();
                };
            };
        }

        public static Predicate<IFolio> isAncestorOf(final IFolio folio) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio otherFolio) {
                    // Matches the folio itself as well as its ancestors.
                    return otherFolio.equals(folio) || otherFolio.isAncestorOf(folio);
                }
            };
        }

        public static Predicate<IFolio> isChildOf(final IFolio folio) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio childCandidate) {
                    // Argument order is reversed from isAncestorOf above: the given folio must be
                    // the ancestor of the candidate.
                    return folio.isAncestorOf(childCandidate);
                }
            };
        }

        public static <T extends IFolio> Predicate<IFolio> isOfClass(final Class<T> iFolioClass) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    // Exact class equality, so subclasses of iFolioClass do not match.
                    return folio.getClass().equals(iFolioClass);
                }
            };
        }

        public static Predicate<IFolio> isClosedOn(final LocalDate date) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    // The status string is compared literally; getStatusOn must not return null.
                    return folio.getStatusOn(date).equals("closed");
                }
            };
        }

        public static Predicate<IFolio> isExpiredOn(final LocalDate date) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    return folio.getStatusOn(date).equals("expired");
                }
            };
        }

        /**
         * An empty string in values also matches folios where the field is unset.
         */
        public static Predicate<IFolio> hasCustomFieldValue(Long fieldId, List<String> values) {
            return new FolioCustomFieldValuePredicate(fieldId, values);
        }

        public static Predicate<IFolio> hasOwnerIn(final List<String> owners) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    // Matches by user key, as returned by getOwnerUserKey, not by user name.
                    return owners.contains(folio.getOwnerUserKey());
                }
            };
        }

        public static Predicate<IFolio> hasCustomerIn(final List<String> customers) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(IFolio folio) {
                    // Exact, case-sensitive match; an empty string in the list matches folios
                    // whose customer is an empty string.
                    return customers.contains(folio.getCustomer());
                }
            };

        }

        public static Predicate<IFolio> hasStatusIn(List<String> statuses) {
            return new FolioStatusPredicate(statuses);

        }

        public static Predicate<IFolio> isVisibleBy(final FolioUser user) {
            return new Predicate<IFolio>() {
                @Override
                public boolean apply(@Nullable IFolio folio) {
                    // The folio may be passed as null to canView.
                    return user.canView(folio);
                }
            };

        }

    }

    /**
     * Matches when the folio's status string is contained in the given list; an empty list matches
     * nothing.
     */
    class FolioStatusPredicate implements Predicate<IFolio> {

        private final List<String> statuses;

        FolioStatusPredicate(List<String> statuses) {
            this.statuses = statuses;
        }

        @Override
        public boolean apply(IFolio folio) {
            return statuses.contains(folio.getStatus());
        }
    }

    /**
     * Matches when any of the given values equals the folio's value for the field, ignoring case.
     */
    class FolioCustomFieldValuePredicate implements Predicate<IFolio> {

        private final Long fieldId;
        private final List<String> values;

        FolioCustomFieldValuePredicate(Long fieldId, List<String> values) {
            this.fieldId = fieldId;
            this.values = values;
        }

        @Override
        public boolean apply(IFolio folio) {
            for (String value : values) {
                // getCustomFieldValues never returns null.
                String fieldValue = folio.getCustomFieldValues().get(fieldId);
                // An empty or null value matches a folio with no value for the field, e.g. values
                // ["", "A"] match both unset folios and those with "a".
                if (StringUtils.isEmpty(value) && fieldValue == null) {
                    return true;
                }
                // an unset field only matches an empty value
                if (fieldValue != null && value.equalsIgnoreCase(fieldValue)) {
                    return true;
                }
            }
            // Also returned when values is empty.
            return false;
        }
    }

}
