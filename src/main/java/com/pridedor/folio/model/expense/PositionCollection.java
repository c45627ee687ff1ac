/*
 * Wraps a list of positions and derives member lists, role ids and filtered collections from it.
 * Filters return new collections over the same Position objects. The exception is label filtering
 * for non-budget types, which builds copies with recalculated effort. A blank label, a blank
 * account key or null custom field filters return this same collection. initializeCustomFields
 * writes custom field values into the held positions in place.
 */
package com.pridedor.folio.model.expense;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldFilters;
import com.pridedor.folio.util.CollectionUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;

public class PositionCollection implements ExpenditureCollection<Position> {
    /**
     * Package-visible backing list; list() hands out this same list, so changes made by callers
     * show here.
     */
    List<Position> positions = Lists.newArrayList();

    public PositionCollection() {}

    public PositionCollection(final List<Position> positions) {
        // Keeps the given list itself, not a copy; null becomes a new empty list.
        this.positions = positions != null ? positions : Lists.<Position>newArrayList();
    }

    public PositionCollection(final Position... positions) {
        // The array is copied into a growable list, so later adds work.
        this.positions = positions != null ? Lists.newArrayList(positions) : Lists.<Position>newArrayList();
    }
    public static PositionCollection collectionOf(final List<Position> positions) {
        return new PositionCollection(positions);
    }

    public static PositionCollection collectionOf(final Position... positions) {
        return new PositionCollection(positions);
    }

    public void add(final PositionCollection positions) {
        // Appends another collection's positions; the argument must not be null.
        this.positions.addAll(positions.list());
    }

    public void add(final Position position) {
        positions.add(position);
    }
    public Position withMember(final String teamMember) {
        // Returns the first match in list order, or null when no member matches.
        return Iterables.find(positions, new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                return position.getMember().equals(teamMember);
            }
        }, null);
    }

    public List<String> members() {
        // Distinct members in sorted order: the HashSet removes duplicates and sortedCopy orders
        // what remains.
        return CollectionUtils.sortedCopy(Sets.newHashSet(Iterables.transform(positions, new Function<Expenditure, String>() {
            @Override
            public String apply(final Expenditure expenditure) {
                Position position = (Position) expenditure;
                return position.getMember();
            }
        })));
    }

    public PositionCollection assigned() {
        return new PositionCollection(Lists.newArrayList(Iterables.filter(positions, new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                return position.isAssigned();
            }
        })));
    }

    public List<Integer> roleIds() {
        // Distinct role ids; they come out of a HashSet, so their order is not defined.
        return Lists.newArrayList(Sets.newHashSet(Iterables.transform(positions, new Function<Expenditure, Integer>() {
            @Override
            public Integer apply(final Expenditure position) {
                return ((Position) position).getTeamRoleId();
            }
        })));
    }

    public PositionCollection hasBeenActiveAsOf(final LocalDate date, final Folio folio) {
        return new PositionCollection(Lists.newArrayList(Iterables.filter(positions, new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                // Each position decides its own activity for the date, with the folio passed
                // along.
                return position.hasBeenActiveAsOf(date, folio);
            }
        })));
    }

    public PositionCollection withRoles(final List<Integer> roles) {
        return new PositionCollection(Lists.newArrayList(Iterables.filter(positions, new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                // Keeps positions whose role id is in the list; a position with a null role id
                // matches only if the list holds null.
                return roles.contains(position.getTeamRoleId());
            }
        })));
    }

    @Override
    public List<Position> list() {
        return positions;
    }

    @Override
    public PositionCollection filterByLabel(final String label, final Folio folio, final ExpenditureCollectionType type) {
        if (StringUtils.isBlank(label)) {
            // A blank label disables the filter and returns this collection, not a copy.
            return this;
        }

        final List<Position> filteredPositions = Lists.newArrayList();
        for (final Position position : positions) {
            // Outside budgets, only JIRA-synched positions survive, each as a copy whose effort is
            // recomputed for the label, and unsynched positions are dropped. For budgets,
            // positions carrying the label are kept as they are.
            if (!ExpenditureCollectionType.BUDGET.equals(type)) {
                if (position.isSynchedWithJIRA()) {
                    Position pos = position.copy();
                    pos.setEffortWith(label, folio);
                    filteredPositions.add(pos);
                }
            } else if (position.hasLabel(label)) {
                filteredPositions.add(position);
            }
        }

        return new PositionCollection(filteredPositions);
    }

    @Override
    public PositionCollection filterByAccount(final String accountKey) {
        if (StringUtils.isBlank(accountKey)) {
            return this;
        }

        final List<Position> filteredPositions = Lists.newArrayList();
        for (final Position position : positions) {
            // JIRA-synched positions are narrowed to their worked hours on the account; other
            // positions are kept only when they carry the account key themselves.
            if (position.isSynchedWithJIRA()) {
                final Position filteredPosition = position.filterWorkedHoursByAccount(accountKey);
                // The check is on the filtered copy, not the original position.
                if (filteredPosition.hasWorkedHours()) {
                    filteredPositions.add(filteredPosition);
                }
            } else if (position.hasAccountKey(accountKey)) {
                filteredPositions.add(position);
            }
        }

        return new PositionCollection(filteredPositions);
    }

    ///CLOVER:OFF
    public PositionCollection filteredByUserKeys(final List<String> userKeys) {
        // Keeps assigned positions whose member is among the given user keys.
        return new PositionCollection(Lists.newArrayList(Iterables.filter(positions, new Predicate<Position>() {
            @Override
            public boolean apply(final Position position) {
                return position.isAssigned() && userKeys.contains(position.getMember());
            }
        })));
    }
    ///CLOVER:ON

    @Override
    public PositionCollection filteredBy(final CustomFieldFilters customFieldFilters) {
        if (customFieldFilters == null) {
            // No filters means no filtering, so the same collection comes back.
            return this;
        }

        return new PositionCollection(Expenditure.filterByCustomFieldsConstraints(positions, customFieldFilters));
    }

    @Override
    public boolean isEmpty() {
        return positions.isEmpty();
    }

    @Override
    public void initializeCustomFields(final CustomFieldDao customFieldDao) {
        for (Position position : positions) {
            // Loads each position's values from the DAO and stores them on that position, changing
            // the held objects.
            position.setCustomFieldValues(customFieldDao.getCustomFieldValues(position));
        }
    }

    @Override
    public int size() {
        return positions.size();
    }

    @Override
    public Position get(int index) {
        return positions.get(index);
    }
}
