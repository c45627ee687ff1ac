/*
 * Carries the JSON body of the POST user search and turns it into UserIndexSearchParams for the
 * search service. The scalars from, to, startAt and maxResults bind as attributes, and the filter
 * sets bind as elements. The fluent with-methods let code build a search without a request body,
 * typically starting from aValidSearch.
 */
package com.pridedor.jira.plan.core.rest;

import com.pridedor.jira.plan.core.indexing.UserIndexSearchParams;

import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public class UserIndexSearchBean {

	@XmlElement
	private Set<String> userKeys;

	@XmlAttribute
	private String from;

	@XmlAttribute
	private String to;

	@XmlElement
	private Set<String> groupNames;

	@XmlElement
	private Set<String> roleNames;

	@XmlElement
	private Set<Integer> roleIds;

	@XmlElement
	private Set<Integer> teamIds;

	/**
	 * Stays 0 when the body omits it, and so does maxResults; aValidSearch sets 0 and 50 instead.
	 */
	@XmlAttribute
	private int startAt;

	@XmlAttribute
	private int maxResults;

	public Set<String> getUserKeys() {
		return userKeys;
	}

	public String getFrom() {
		return from;
	}


	public String getTo() {
		return to;
	}

	public Set<String> getGroupNames() {
		return groupNames;
	}

	public Set<String> getRoleNames() {
		return roleNames;
	}

	public Set<Integer> getRoleIds() {
		return roleIds;
	}

	public Set<Integer> getTeamIds() {
		return teamIds;
	}

	public int getStartAt() {
		return startAt;
	}

	public int getMaxResults() {
		return maxResults;
	}

	public UserIndexSearchParams toUserIndexParams() {
		// Copies all nine fields into a new params object, and null sets or strings are passed on
		// as they were read; roleNames only gets a value from deserialized input.
		return new UserIndexSearchParams().withUserKeys(getUserKeys()).withGroupNames(getGroupNames()).withRoleNames(getRoleNames()).withRoleIds(getRoleIds()).withTeamIds(getTeamIds()).withFrom(getFrom()).withTo(getTo()).withStartAt(getStartAt()).withMaxResults(getMaxResults());
	}

	public static UserIndexSearchBean aValidSearch() {
		return new UserIndexSearchBean().withStartAt(0).withMaxResults(50);
	}

	/**
	 * Each with-method overwrites one field and returns this so calls chain, and a later call
	 * replaces an earlier value.
	 */
	public UserIndexSearchBean withFrom(String start) {
		this.from = start;
		return this;
	}

	public UserIndexSearchBean withTo(String end) {
		this.to = end;
		return this;
	}

	public UserIndexSearchBean withUserKeys(Set<String> keys) {
		this.userKeys = keys;
		return this;
	}

	public UserIndexSearchBean withTeamIds(Set<Integer> ids) {
		this.teamIds = ids;
		return this;
	}

	public UserIndexSearchBean withGroupNames(Set<String> keys) {
		this.groupNames = keys;
		return this;
	}

	public UserIndexSearchBean withRoleIds(Set<Integer> ids) {
		this.roleIds = ids;
		return this;
	}

	public UserIndexSearchBean withStartAt(int num) {
		this.startAt = num;
		return this;
	}

	public UserIndexSearchBean withMaxResults(int num) {
		this.maxResults = num;
		return this;
	}
}
