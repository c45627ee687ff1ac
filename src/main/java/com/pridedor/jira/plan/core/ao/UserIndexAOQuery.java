/*
 * Builds a parameterised SQL WHERE clause over the user index table from an IndexQuery, keeping
 * the text and its positional values in step. The constructor runs the whole build once and stores
 * both results, so the getters only return them. Each filter group is read from the query into a
 * map from column name to a non-empty value set. Each group is then written as IN clauses with one
 * "?" per value, and every value is added to the parameter list in the same order.
 */
package com.pridedor.jira.plan.core.ao;

import com.google.common.base.Functions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pridedor.jira.plan.core.indexing.IndexQuery;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class UserIndexAOQuery {

    private static final String AND = " AND ";
    private static final String OR = " OR ";

    /**
     * Each "?" in this string matches, by position, the element of queryParams at the same index.
     */
    private String queryString;
    private Object[] queryParams;

    public UserIndexAOQuery(IndexQuery indexQuery) {
        Pair<String, Object[]> pair = constructQueryStringAndParams(indexQuery);
        this.queryString = pair.getLeft();
        this.queryParams = pair.getRight();
    }

    public String getQueryString() {
        return queryString;
    }

    public Object[] getQueryParams() {
        return queryParams;
    }

    /**
     * Every clause is appended followed by AND, so the date clause, which is always last, closes
     * the string with no dangling operator. For example, user names {a, b} and team id {5} give
     * "(USER_NAME IN (?, ?) OR TEAM_ID IN (?)) AND ((TO_DATE > ?) AND (FROM_DATE < ?))" with
     * params [a, b, 5, from, to].
     */
    private Pair<String, Object[]> constructQueryStringAndParams(IndexQuery query) {

        List<Object> params = Lists.newArrayList();
        final StringBuilder sb = new StringBuilder();

        final Map<String, Set<?>> userValues = getUserValueMap(query);
        final Map<String, Set<?>> roleValues = getRoleValueMap(query);
        final Map<String, Set<?>> teamValues = getTeamValueMap(query);

        if (MapUtils.isNotEmpty(userValues)) {
            if (MapUtils.isNotEmpty(teamValues)) {
                sb.append("("); //put user and team conditions into one group, joined by OR
            }
            appendOrClauseToSQLQuery(userValues, sb, params);
            if (MapUtils.isNotEmpty(teamValues)) {
                sb.append(OR);
            } else {
                sb.append(AND);
            }
        }
        // The ")" is closed only when the user group opened the "(" above, so the brackets stay
        // balanced whether one group or both are present.
        if (MapUtils.isNotEmpty(teamValues)) {
            appendOrClauseToSQLQuery(teamValues, sb, params);
            if (MapUtils.isNotEmpty(userValues)) {
                sb.append(")");
            }
            sb.append(AND);
        }
        if (MapUtils.isNotEmpty(roleValues)) {
            appendOrClauseToSQLQuery(roleValues, sb, params);
            sb.append(AND);
        }

        // These ids are always ANDed with the other filters, on top of any team ids in the OR
        // group.
        if (CollectionUtils.isNotEmpty(query.getRestrictedTeamIds())) {
            sb.append(UserIndexEntity.Columns.TEAM_ID)
                    .append(" IN (")
                    .append(createPlaceHolderString(query.getRestrictedTeamIds())).append(")")
                    .append(AND);
            params.addAll(query.getRestrictedTeamIds());
        }

        // A missing bound falls back to a fixed date, so the date clause and its two parameters
        // are always present.
        final LocalDate fromDate = query.getFromDate() != null ? query.getFromDate() : new LocalDate("1973-01-01");
        final LocalDate toDate = query.getToDate() != null ? query.getToDate() : new LocalDate("9999-12-31");

        // A row matches when its date range overlaps the requested range; both comparisons are
        // strict, so a range that only touches an endpoint does not match.
        sb.append("((").append(UserIndexEntity.Columns.TO_DATE).append(" > ?)")
                .append(AND)
                .append("(").append(UserIndexEntity.Columns.FROM_DATE).append(" < ?))");

        params.add(fromDate.toDate());
        params.add(toDate.toDate());

        return Pair.of(sb.toString(), params.toArray());
    }

    /**
     * A key is added only for a non-empty set, so the maps never produce an empty "IN ()".
     */
    private static Map<String, Set<?>> getUserValueMap(IndexQuery query) {
        Map<String, Set<?>> userValues = Maps.newHashMap();

        if (CollectionUtils.isNotEmpty(query.getUserNames())) {
            userValues.put(UserIndexEntity.Columns.USER_NAME.name(), query.getUserNames());
        }

        if (CollectionUtils.isNotEmpty(query.getUserKeys())) {
            userValues.put(UserIndexEntity.Columns.USER_KEY.name(), query.getUserKeys());
        }
        return userValues;
    }

    private static Map<String, Set<?>> getRoleValueMap(IndexQuery query) {
        Map<String, Set<?>> roleValues = Maps.newHashMap();

        if (CollectionUtils.isNotEmpty(query.getRoleNames())) {
            roleValues.put(UserIndexEntity.Columns.ROLE_NAME.name(), query.getRoleNames());
        }

        if (CollectionUtils.isNotEmpty(query.getRoleIds())) {
            roleValues.put(UserIndexEntity.Columns.ROLE_ID.name(), query.getRoleIds());
        }
        return roleValues;
    }

    private static Map<String, Set<?>> getTeamValueMap(IndexQuery query) {
        Map<String, Set<?>> teamValues = Maps.newHashMap();

        if (CollectionUtils.isNotEmpty(query.getTeamNames())) {
            teamValues.put(UserIndexEntity.Columns.TEAM_NAME.name(), query.getTeamNames());
        }

        if (CollectionUtils.isNotEmpty(query.getTeamIds())) {
            teamValues.put(UserIndexEntity.Columns.TEAM_ID.name(), query.getTeamIds());
        }
        return teamValues;
    }

    /**
     * Keys within one map are ORed; HashMap order can vary between runs, but params are added in
     * the same loop, so placeholders and values stay aligned.
     */
    private void appendOrClauseToSQLQuery(final Map<String, Set<?>> map, StringBuilder sb, final List<Object> params) {
        int counter = 0;
        for (String key : map.keySet()) {
            if (++counter > 1) {
                sb.append(OR);
            }
            sb.append(key)
                    .append(" IN (")
                    .append(createPlaceHolderString(map.get(key)))
                    .append(")");
            params.addAll(map.get(key));
        }
    }

    /**
     * Gives one "?" per element, joined by ", ", so three ids give "?, ?, ?".
     */
    private String createPlaceHolderString(Iterable<?> ids) {
        return StringUtils.join(Iterables.transform(ids, Functions.constant("?")), ", ");
    }
}
