/*
 * Stores saved user filters through ActiveObjects, mapping UserFilter objects to rows whose column
 * names come from the UserFilterEntity.FILTER constants. Every read and write converts rows with
 * the shared ENTITY_TO_FILTER function, which maps a null row to null, so lookups by id return
 * null for missing filters. List queries stream rows into a local list through a callback and
 * return it once streaming finishes.
 */
package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.UserFilter;

import java.util.List;

import javax.annotation.Nonnull;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserFilterAOServiceImpl implements UserFilterAOService {

    private final ActiveObjects ao;

    @Autowired
    public UserFilterAOServiceImpl(ActiveObjects ao) {
        this.ao = ao;
    }

    /**
     * Writes name, query text, creator, advanced flag and minimum availability in one insert; the
     * returned filter carries the new row's id.
     */
    @Override
    public UserFilter createUserFilter(@Nonnull final UserFilter filter) {
        UserFilterEntity filterEntity = ao.create(UserFilterEntity.class,
                new DBParam(UserFilterEntity.FILTER.NAME.name(), filter.getFilterName()),
                new DBParam(UserFilterEntity.FILTER.VALUE.name(), filter.getFilterQuery()),
                new DBParam(UserFilterEntity.FILTER.CREATOR.name(), filter.getUserKey()),
                new DBParam(UserFilterEntity.FILTER.ADVANCED.name(), filter.isAdvanced()),
                new DBParam(UserFilterEntity.FILTER.MIN_AVAILABILITY.name(), filter.getMinAvailability())
        );
        return ENTITY_TO_FILTER.apply(filterEntity);
    }

    /**
     * Returns null instead of throwing when no row has the filter's id. Otherwise every stored
     * field, including the creator, is overwritten from the input.
     */
    @Override
    public UserFilter updateUserFilter(UserFilter filter) {
        UserFilterEntity filterEntity = ao.get(UserFilterEntity.class, filter.getId());
        if (filterEntity == null) {
            return null;
        }
        filterEntity.setName(filter.getFilterName());
        filterEntity.setValue(filter.getFilterQuery());
        filterEntity.setCreator(filter.getUserKey());
        filterEntity.setAdvanced(filter.isAdvanced());
        filterEntity.setMinAvailability(filter.getMinAvailability());
        filterEntity.save();
        return ENTITY_TO_FILTER.apply(filterEntity);
    }

    @Override
    public UserFilter deleteUserFilter(long id) {
        UserFilterEntity entity = ao.get(UserFilterEntity.class, id);
        if (entity == null) {
            return null;
        }
        // Converted before deletion so the caller gets the removed filter's values; an unknown id
        // returns null and deletes nothing.
        UserFilter userFilter = ENTITY_TO_FILTER.apply(entity);
        ao.delete(entity);

        return userFilter;
    }

    @Override
    public List<UserFilter> getAllUserFilters() {
        final List<UserFilter> allFilters = Lists.newArrayList();
        // Streams the whole table with no where clause.
        ao.stream(UserFilterEntity.class, new EntityStreamCallback<UserFilterEntity, Long>() {
            @Override
            public void onRowRead(UserFilterEntity filterEntity) {
                allFilters.add(ENTITY_TO_FILTER.apply(filterEntity));
            }
        });
        return allFilters;
    }

    @Override
    public List<UserFilter> getUserFiltersByCreator(String userKey) {
        final List<UserFilter> filters = Lists.newArrayList();
        // The select lists every FILTER constant, giving
        // ID,NAME,VALUE,CREATOR,ADVANCED,MIN_AVAILABILITY, so each streamed entity has every field
        // the converter reads. The constant's string form supplies the column name in the where
        // clause.
        ao.stream(UserFilterEntity.class, Query.select(
                StringUtils.join(UserFilterEntity.FILTER.values(), ","))
                .where(UserFilterEntity.FILTER.CREATOR + " = ?", userKey),
                new EntityStreamCallback<UserFilterEntity, Long>() {
                    @Override
                    public void onRowRead(UserFilterEntity filterEntity) {
                        filters.add(ENTITY_TO_FILTER.apply(filterEntity));
                    }
                });
        return filters;
    }

    @Override
    public UserFilter getUserFilter(long filterId) {
        // ao.get yields null for an unknown id, and the converter passes that null through.
        UserFilterEntity filterEntity = ao.get(UserFilterEntity.class, filterId);
        return ENTITY_TO_FILTER.apply(filterEntity);
    }

    @Override
    public List<UserFilter> getUserFilterByNameAndCreator(String userKey, String filterName) {
        final List<UserFilter> filters = Lists.newArrayList();
        // Parameters are given as userKey then filterName to match the order CREATOR = ? AND NAME
        // = ?. The result is empty when nothing matches and holds every row when one creator has
        // repeated names.
        ao.stream(UserFilterEntity.class, Query.select(
                StringUtils.join(UserFilterEntity.FILTER.values(), ","))
                .where(UserFilterEntity.FILTER.CREATOR + " = ? AND " + UserFilterEntity.FILTER.NAME + " = ?",
                        userKey,
                        filterName),
                new EntityStreamCallback<UserFilterEntity, Long>() {
                    @Override
                    public void onRowRead(UserFilterEntity filterEntity) {
                        filters.add(ENTITY_TO_FILTER.apply(filterEntity));
                    }
                });
        return filters;

    }

    /**
     * Declared after the methods but initialised as part of constructing the instance, before any
     * method can run.
     */
    private final Function<UserFilterEntity, UserFilter> ENTITY_TO_FILTER = new Function<UserFilterEntity, UserFilter>() {
        @Override
        public UserFilter apply(UserFilterEntity filterEntity) {
            if (filterEntity != null) {
                UserFilter.Builder builder =  new UserFilter.Builder()
                        .id(filterEntity.getId())
                        .filterName(filterEntity.getName())
                        .filterQuery(filterEntity.getValue())
                        .userKey(filterEntity.getCreator())
                        .minAvailability(filterEntity.getMinAvailability())
                        .isAdvanced(filterEntity.isAdvanced());

                return builder.build();
            }
            return null;
        }
    };
}
