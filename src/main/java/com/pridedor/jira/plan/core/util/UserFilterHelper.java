package com.pridedor.jira.plan.core.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.api.UserFilter;
import com.pridedor.jira.plan.core.api.UserFilterQuery;
import com.pridedor.jira.plan.core.rest.api.UserFilterBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.NotImplementedException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Utility class for converting between {@link UserFilter} instances and {@link UserFilterBean}
 * 
 */

public class UserFilterHelper {

	/**
	 * Throwing here keeps even reflective instantiation from producing an instance; all members
	 * are static.
	 */
	private UserFilterHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Returns a {@link UserFilterQuery} instance which is generated based on the fields on the bean instance.
	 * 
	 * @param filterBean
	 * @return
	 */
	public static UserFilterQuery getQueryFromBean(UserFilterBean filterBean) {
		String queryString = filterBean.getValue();
		// Only an advanced bean with a non-blank value is rejected; an advanced bean with a blank
		// value falls through and is rebuilt from its fields as a basic query.
		if (StringUtils.isNotBlank(queryString) && filterBean.getIsAdvanced()) {
			throw new NotImplementedException("Storing resource filter queries directly, is not yet possible.");
		}

		UserFilterQuery query = new UserFilterQuery();
		// The stored query is always regenerated from the bean's lists, so any value string on a
		// basic bean is ignored.
		query.setValue(getBasicQueryFromBeanFields(filterBean));
		query.setValid(true);
		query.setAdvanced(false);
		return query;
	}

	/**
	 * Converts a {@link UserFilter} instance into a {@link UserFilterBean} instance.
	 * 
	 * @param filter
	 * @return
	 */
	public static UserFilterBean getBeanFromFilter(UserFilter filter) {
		// A null filter query would throw on the first contains check; callers must supply a
		// non-null string.
		String queryString = filter.getFilterQuery();
		UserFilterBean.Builder builder = new UserFilterBean.Builder(filter);

		// Order matters: "users = (" is tested before "userKeys = (", and neither is a substring
		// of the other, so each term is matched only by its own check.
		if (queryString.contains("users = (")) {
			builder.withUserNames(getStringValues("users", queryString));
		}
		if (queryString.contains("userKeys = (")) {
			builder.withUserKeys(getStringValues("userKeys", queryString));
		}
		if (queryString.contains("groups = (")) {
			builder.withGroupNames(getStringValues("groups", queryString));
		}
		if (queryString.contains("roles = (")) {
			builder.withRoleNames(getStringValues("roles", queryString));
		}
		if (queryString.contains("roleIds = (")) {
			// Ids come back as strings; a non-numeric entry becomes 0 through NumberUtils.toInt
			// rather than failing.
			builder.withRoleIds(toIntegerSet(getStringValues("roleIds", queryString)));
		}
		if (queryString.contains("teams = (")) {
			builder.withTeamNames(getStringValues("teams", queryString));
		}
		if (queryString.contains("teamIds = (")) {
			builder.withTeamIds(toIntegerSet(getStringValues("teamIds", queryString)));
		}

		// Minimum availability is carried over from the filter itself, not parsed from the query
		// string.
		builder.withMinAvailability(filter.getMinAvailability());
		return builder.build();
	}

	/**
	 * Fetches a series of values from the query string of form <code>"[field] = ([value1],[value2] ..)"</code>
	 * 
	 * @param field The term field name to look for in the query string
	 * @param queryString The query string to look and extract values from
	 * @return
	 */
	private static Set<String> getStringValues(String field, String queryString) {
		// Only the first occurrence of the term is read; a repeated field later in the query is
		// ignored.
		String regEx = field + " = (";
		String s = queryString.substring(queryString.indexOf(regEx) + regEx.length());
		// Values end at the first closing parenthesis, so a value containing ")" or "," cannot
		// round-trip. For "users = (a,b) AND ..." this yields "a,b", giving the set {a, b}.
		s = s.substring(0, s.indexOf(")"));
		// An empty list "()" yields a set holding one empty string, not an empty set.
		return Sets.newHashSet(Arrays.asList(s.split(",")));
	}

	/**
	 * Returns a string in the form <code>"[[field]] = ([val1],[val2],...)"</code>
	 * 
	 * @param values A collection of the values to be included
	 * @param field The name of the field term
	 * @return
	 */
	private static String getTermString(Collection values, String field) {
		StringBuilder stringBuilder = new StringBuilder();

		// An empty or null collection yields an empty string, which callers treat as "no term".
		if (CollectionUtils.isNotEmpty(values)) {
			stringBuilder.append(field);
			stringBuilder.append(" = (");
			for (Iterator iterator = values.iterator(); iterator.hasNext();) {
				stringBuilder.append(iterator.next().toString());
				if (iterator.hasNext()) {
					stringBuilder.append(",");
				}
			}
			stringBuilder.append(")");
		}
		return stringBuilder.toString();
	}

	/**
	 * Helper method to construct a query string from the fields on the bean instance
	 * <p>
	 * This method breaks the combination of fields down into user/role/team groupings, where each grouping of values is
	 * OR:ed together. If a grouping has more than one entry, it is wrapped in parenthesis. Then, each grouping is
	 * joined together with a AND between them.
	 * 
	 * @param bean The {@link UserFilterBean} instance to extract values from
	 * @return
	 */
	private static String getBasicQueryFromBeanFields(UserFilterBean bean) {
		// Groupings are appended in user, role, team order, so equal beans always give the same
		// query text.
		List<String> terms = Lists.newArrayList();

		Map<String, Set<String>> userValues = getUserValueMap(bean);
		String userTerm = buildOrTermStringForValues(userValues);
		// Blank groupings are dropped so no dangling " AND " is produced; if every grouping is
		// empty the result is an empty string.
		if (StringUtils.isNotBlank(userTerm)) {
			terms.add(userTerm);
		}

		Map<String, Set<String>> roleValues = getRoleValueMap(bean);
		String rolesTerm = buildOrTermStringForValues(roleValues);
		if (StringUtils.isNotBlank(rolesTerm)) {
			terms.add(rolesTerm);
		}

		Map<String, Set<String>> teamValues = getTeamValueMap(bean);
		String teamsTerm = buildOrTermStringForValues(teamValues);
		if (StringUtils.isNotBlank(teamsTerm)) {
			terms.add(teamsTerm);
		}

		StringBuilder queryTermBuilder = new StringBuilder();
		for (Iterator iterator = terms.iterator(); iterator.hasNext();) {
			queryTermBuilder.append(iterator.next());
			if (iterator.hasNext()) {
				queryTermBuilder.append(" AND ");
			}
		}
		return queryTermBuilder.toString();
	}

	/**
	 * Returns a map on the form <code>([fieldName],[fieldValuesCollection])</code>
	 * <p>
	 * This is used when constructing user terms for the query string.
	 * <p>
	 * For instance, <code>"([users],["user1","user2"])"</code> is equivalent to the term <code>users = (user1,user2)</code>
	 * 
	 * @param bean The bean instance to extract the values from
	 * @return
	 */
	private static Map<String, Set<String>> getUserValueMap(UserFilterBean bean) {
		// A linked map keeps groups, users, userKeys in insertion order so the OR term is stable.
		Map<String, Set<String>> userValues = Maps.newLinkedHashMap();
		if (CollectionUtils.isNotEmpty(bean.getGroupNames())) {
			userValues.put("groups", bean.getGroupNames());
		}
		if (CollectionUtils.isNotEmpty(bean.getUserNames())) {
			userValues.put("users", bean.getUserNames());
		}
		if (CollectionUtils.isNotEmpty(bean.getUserKeys())) {
			userValues.put("userKeys", bean.getUserKeys());
		}
		return userValues;
	}

	/**
	 * Returns a map on the form <code>([fieldName],[fieldValuesCollection])</code>
	 * <p>
	 * This is used when constructing role terms for the query string.
	 * <p>
	 * For instance, <code>"([roleIds],["69","2"])"</code> is equivalent to the term <code>roleIds = (69,2)</code>
	 * 
	 * @param bean The bean instance to extract the values from
	 * @return
	 */
	private static Map<String, Set<String>> getRoleValueMap(UserFilterBean bean) {
		Map<String, Set<String>> roleValues = Maps.newLinkedHashMap();
		if (CollectionUtils.isNotEmpty(bean.getRoleNames())) {
			roleValues.put("roles", bean.getRoleNames());
		}
		if (CollectionUtils.isNotEmpty(bean.getRoleIds())) {
			roleValues.put("roleIds", toStringSet(bean.getRoleIds()));
		}
		return roleValues;
	}

	/**
	 * Returns a map on the form <code>([fieldName],[fieldValuesCollection])</code>
	 * <p>
	 * This is used when constructing team terms for the query string.
	 * <p>
	 * For instance, <code>"([teamIds],["1","3"])"</code> is equivalent to the term <code>teamIds = (1,3)</code>
	 * 
	 * @param bean The bean instance to extract the values from
	 * @return
	 */
	private static Map<String, Set<String>> getTeamValueMap(UserFilterBean bean) {
		Map<String, Set<String>> teamValues = Maps.newLinkedHashMap();
		if (CollectionUtils.isNotEmpty(bean.getTeamNames())) {
			teamValues.put("teams", bean.getTeamNames());
		}
		if (CollectionUtils.isNotEmpty(bean.getTeamIds())) {
			teamValues.put("teamIds", toStringSet(bean.getTeamIds()));
		}
		return teamValues;
	}

	/**
	 * Constructs a terms string in the form <code>([tag1] = (value1,value2) OR [tag2] = (value1,value2,value3)
	 * etc.)</code>
	 * <p>
	 * This is used in order to build sub terms on the query string.
	 * 
	 * @param map
	 * @return
	 */
	private static String buildOrTermStringForValues(Map<String, Set<String>> map) {
		StringBuilder userTerms = new StringBuilder();
		// Brackets are added only for two or more terms, e.g. "(groups = (g1) OR users =
		// (u1,u2))", keeping each OR group bound before the AND join.
		boolean shouldWrapStringInBrackets = map.size() > 1;
		if (shouldWrapStringInBrackets) {
			userTerms.append("(");
		}

		appendValuesToString(map, userTerms);

		if (shouldWrapStringInBrackets) {
			userTerms.append(")");
		}
		return userTerms.toString();
	}

	/**
	 * Helper method to append a series of terms with values to a {@link java.lang.StringBuilder StringBuilder} instance.
	 * <p>
	 * The resulting string will have the form <code>([mapKey1] = ([value1],[value2]) OR [mapKey2] = ([values3],[value4]) etc.)</code>
	 * 
	 * @param map
	 * @param userTerms
	 */
	private static void appendValuesToString(Map<String, Set<String>> map, StringBuilder userTerms) {
		int counter = 0;

		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			counter++;
			Map.Entry pair = (Map.Entry) it.next();
			Set<String> values = (Set<String>) pair.getValue();
			// Values are sorted so that the same set always produces identical text, e.g.
			// {"69","2"} becomes "roleIds = (2,69)" since strings sort lexically.
			TreeSet<String> valueSet = new TreeSet<String>(values);
			if (counter > 1) {
				userTerms.append(" OR ");
			}
			userTerms.append(getTermString(valueSet, (String) pair.getKey()));
			// Entries are removed as they are written, so the map passed in is empty afterwards
			// and cannot be reused.
			it.remove();
		}
	}

	private static Set<String> toStringSet(Set<Integer> intSet) {
		Set<String> ret = Sets.newHashSet();
		if (CollectionUtils.isNotEmpty(intSet)) {
			for (Integer i : intSet) {
				ret.add(i.toString());
			}
		}
		return ret;
	}

	private static Set<Integer> toIntegerSet(Set<String> stringSet) {
		Set<Integer> ret = Sets.newHashSet();
		if (CollectionUtils.isNotEmpty(stringSet)) {
			for (String s : stringSet) {
				// Any value that does not parse as an int is stored as 0.
				ret.add(NumberUtils.toInt(s));
			}
		}
		return ret;
	}

}
