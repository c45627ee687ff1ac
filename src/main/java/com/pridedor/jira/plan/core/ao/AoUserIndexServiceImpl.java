/*
 * Keeps a per-user index table in Active Objects, where each row links a user to a role, team and
 * membership over a date range and is identified by a unique key. Single rows are created, or
 * updated by unique key with creation as a fallback; groups of rows are patched or deleted by user
 * key or role name. Reads build an Active Objects query from the conditions an IndexQuery supplies
 * and stream the matching rows. Each write method catches any exception, logs a warning
 * recommending a manual re-index and returns null or false instead of throwing. Every entity is
 * turned into a row by the shared entityToIndexRow function.
 */
package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pridedor.core.utils.DBUtils;
import com.pridedor.jira.plan.core.indexing.IndexQuery;
import com.pridedor.jira.plan.core.indexing.UserIndexRow;
import com.pridedor.platform.api.user.TempoUser;

import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AoUserIndexServiceImpl implements AoUserIndexService {

    private static final Logger LOGGER = Logger.getLogger(AoUserIndexServiceImpl.class);

    /**
     * The only persistence handle, shared by every method.
     */
    private final ActiveObjects ao;

    @Autowired
    public AoUserIndexServiceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    @Override
    public UserIndexRow createRow(final UserIndexRow row) {
        // A null row is rejected before the try block, so this is the only failure createRow lets
        // escape to the caller.
        if (row == null) {
            throw new IllegalArgumentException("Object row must not be null.");
        }

        // Missing bounds are stored as fixed dates, so the stored range never has a null end; a
        // row with no dates gets 1973-01-01 to 9999-12-31.
        final LocalDate from = dateOrDefaultDate(row.getFromDate(), "1973-01-01");
        final LocalDate to = dateOrDefaultDate(row.getToDate(), "9999-12-31");

        try {
            // Inserts the row and all its columns in one call, with column names taken from the
            // enum constant names.
            UserIndexEntity indexEntity = ao.create(UserIndexEntity.class,
                    new DBParam(UserIndexEntity.Columns.UNIQUE_KEY.name(), row.getUniqueKey()),
                    new DBParam(UserIndexEntity.Columns.USER_KEY.name(), row.getUserKey()),
                    new DBParam(UserIndexEntity.Columns.USER_NAME.name(), row.getUserName()),
                    new DBParam(UserIndexEntity.Columns.DISPLAY_NAME.name(), row.getDisplayName()),
                    new DBParam(UserIndexEntity.Columns.ACTIVE.name(), row.isActive()),
                    new DBParam(UserIndexEntity.Columns.EMAIL.name(), row.getEmail()),
                    new DBParam(UserIndexEntity.Columns.ROLE_ID.name(), row.getRoleId()),
                    new DBParam(UserIndexEntity.Columns.ROLE_NAME.name(), row.getRoleName()),
                    new DBParam(UserIndexEntity.Columns.TEAM_ID.name(), row.getTeamId()),
                    new DBParam(UserIndexEntity.Columns.TEAM_NAME.name(), row.getTeamName()),
                    new DBParam(UserIndexEntity.Columns.FROM_DATE.name(), from.toDate()),
                    new DBParam(UserIndexEntity.Columns.TO_DATE.name(), to.toDate()),
                    new DBParam(UserIndexEntity.Columns.MEMBERSHIP_ID.name(), row.getMembershipId())
            );
            // Converting the created entity lets the returned row include the id generated on
            // insert.
            return entityToIndexRow.apply(indexEntity);
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: Not able to create index row. A manual re-index is recommended.", e);
        }
        // Reached only when the insert or the conversion threw.
        return null;
    }

    @Override
    public UserIndexRow updateRow(UserIndexRow row) {
        if (row == null) {
            throw new IllegalArgumentException("Object row must not be null.");
        }

        final LocalDate from = dateOrDefaultDate(row.getFromDate(), "1973-01-01");
        final LocalDate to = dateOrDefaultDate(row.getToDate(), "9999-12-31");

        try {
            // The lookup is by unique key; if it throws, the catch below logs it and null is
            // returned.
            UserIndexEntity entity = getEntity(row.getUniqueKey());
            if (entity == null) {
                // Missing rows are created instead, and createRow applies the same date defaults
                // again.
                return createRow(row);
            }
            // Unique key, user key and membership id are left unchanged; only the fields set below
            // are changed.
            entity.setUserName(row.getUserName());
            entity.setDisplayName(row.getDisplayName());
            entity.setActive(row.isActive());
            entity.setEmail(row.getEmail());
            entity.setRoleId(row.getRoleId());
            entity.setRoleName(row.getRoleName());
            entity.setTeamId(row.getTeamId());
            entity.setTeamName(row.getTeamName());
            entity.setFromDate(from.toDate());
            entity.setToDate(to.toDate());
            // The setters only change the entity in memory, so without save nothing is written.
            entity.save();
            return entityToIndexRow.apply(entity);
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: Not able to update index row. A manual re-index is recommended.", e);
        }

        return null;
    }

    private static LocalDate dateOrDefaultDate(LocalDate date, String defaultDate) {
        // Parses the ISO date text with Joda, so a null date with "1973-01-01" yields that date.
        return date != null ? date : new LocalDate(defaultDate);
    }

    @Override
    public boolean updateRowsOnUserUpdate(TempoUser user) {
        // A null user returns false without logging, unlike the failure path.
        if (user == null) {
            return false;
        }

        try {
            // Every row of the user is matched, one per role, team or membership period.
            UserIndexEntity[] entities = ao.find(UserIndexEntity.class, Query.select()
                    .where(UserIndexEntity.Columns.USER_KEY + " = ?", user.getKey()));

            for (UserIndexEntity entity : entities) {
                // Only user name, display name and email are copied; role, team and dates stay as
                // they were.
                entity.setUserName(user.getUsername());
                entity.setDisplayName(user.getDisplayName());
                entity.setEmail(user.getEmail());
                entity.save();
            }
            // True even when no rows matched the user key.
            return true;
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: updateRowsOnUserUpdate failed. A manual re-index is recommended.", e);
        }

        return false;
    }

    @Override
    public boolean updateRowsOnRoleNameChange(final String newName, String oldName) {
        try {
            // Rows are matched by the old role name, not by role id, so all rows carrying that
            // name are renamed.
            UserIndexEntity[] entities = ao.find(UserIndexEntity.class, Query.select()
                    .where(UserIndexEntity.Columns.ROLE_NAME + " = ?", oldName));
            for (UserIndexEntity entity : entities) {
                entity.setRoleName(newName);
                entity.save();
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: updateRowsOnRoleNameChange failed. A manual re-index is recommended.", e);
        }
        return false;
    }

    @Override
    public boolean deleteRow(String uniqueKey) {
        try {
            // false comes back both when no row has this key and when the delete fails, so callers
            // cannot tell the two apart.
            UserIndexEntity entity = getEntity(uniqueKey);
            if (entity == null) {
                return false;
            }
            ao.delete(entity);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: Not able to delete index row. A manual re-index is recommended.", e);
        }
        return false;
    }

    @Override
    public boolean deleteRows(String userKey) {
        try {
            // Removes all rows of one user in a single delete call; an empty result still returns
            // true.
            UserIndexEntity[] entities = ao.find(UserIndexEntity.class, Query.select()
                    .where(UserIndexEntity.Columns.USER_KEY + " = ?", userKey));
            if (entities != null) {
                ao.delete(entities);
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: Not able to delete index row(s). A manual re-index is recommended.", e);
        }
        return false;
    }

    @Override
    public boolean deleteAll() {
        try {
            // Succeeds whenever the helper returns without throwing.
            DBUtils.deleteAllFromAOTable(ao, UserIndexEntity.class);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Update index failed due to: Not able to delete index row(s). A manual re-index is recommended.", e);
        }
        return false;
    }

    @Override
    public List<UserIndexRow> getRows(@Nullable IndexQuery indexQuery) {
        // A null query gives an empty mutable list, never null.
        if (indexQuery == null) {
            return Lists.newArrayList();
        }

        // The query string and its parameters both come from the IndexQuery, so placeholders and
        // values must match in count and order.
        UserIndexAOQuery query = indexQuery.getAOQuery();

        return streamIndexRows(query.getQueryString(), query.getQueryParams());
    }

    /**
     * Unlike the write methods, this path catches nothing, so database errors reach the caller of
     * getRows.
     */
    private List<UserIndexRow> streamIndexRows(String queryString, Object[] parameters) {
        // Lists every column by joining the enum names with commas, so each field that
        // entityToIndexRow reads is part of the result.
        Query search = Query.select(StringUtils.join(UserIndexEntity.Columns.values(), ",")).from(UserIndexEntity.class);
        search.where(queryString, parameters);

        final List<UserIndexRow> indexRows = Lists.newArrayList();
        ao.stream(UserIndexEntity.class, search,
                new EntityStreamCallback<UserIndexEntity, Long>() {
                    @Override
                    public void onRowRead(UserIndexEntity entity) {
                        // Called once per matching row, appending to the list that is returned
                        // after streaming ends.
                        indexRows.add(entityToIndexRow.apply(entity));
                    }
                });

        return indexRows;
    }

    /**
     * Maps an entity to an immutable row through the builder; a null entity gives null, and stored
     * dates are converted back to LocalDate.
     */
    private final Function<UserIndexEntity, UserIndexRow> entityToIndexRow = new Function<UserIndexEntity, UserIndexRow>() {
        @Override
        public UserIndexRow apply(UserIndexEntity entity) {
            if (entity != null) {
                return UserIndexRow.Builder.aUserIndexRow()
                        .withId(entity.getId())
                        .withUniqueKey(entity.getUniqueKey())
                        .withUserKey(entity.getUserKey())
                        .withUserName(entity.getUserName())
                        .withDisplayName(entity.getDisplayName())
                        .withIsActive(entity.isActive())
                        .withEmail(entity.getEmail())
                        .withRoleId(entity.getRoleId())
                        .withRoleName(entity.getRoleName())
                        .withTeamId(entity.getTeamId())
                        .withTeamName(entity.getTeamName())
                        .withFromDate(convertToLocalDate(entity.getFromDate()))
                        .withToDate(convertToLocalDate(entity.getToDate()))
                        .withMembershipId(entity.getMembershipId())
                        .build();
            }
            return null;
        }
    };

    private UserIndexEntity getEntity(String uniqueKey) {
        // If more than one row shares a unique key, only the first one found is used.
        UserIndexEntity[] entity = ao.find(UserIndexEntity.class, Query.select()
                .where(UserIndexEntity.Columns.UNIQUE_KEY + " = ?", uniqueKey));
        return entity.length > 0 ? entity[0] : null;
    }

    private LocalDate convertToLocalDate(Date date) {
        // Null-safe, so rows without a stored date come back with a null LocalDate.
        return date == null ? null : new LocalDate(date);
    }
}
