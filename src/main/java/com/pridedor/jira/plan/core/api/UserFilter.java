package com.pridedor.jira.plan.core.api;

import com.pridedor.jira.plan.core.rest.api.UserFilterBean;

/**
 * Holds a saved user filter: its id, name, creator key, query text, advanced flag and an optional
 * minimum availability. Instances are built through the nested Builder, either field by field or
 * from a REST bean plus a UserFilterQuery. After construction only the query text can change,
 * through setFilterQuery.
 */
public class UserFilter {
    private long id;
    private String filterName;
    private String filterQuery;
    private String userKey;
    private boolean isAdvanced;
    /**
     * Boxed, so it may be null when no value was given.
     */
    private Double minAvailability;

    public UserFilter(final Builder builder) {
        this.id = builder.id;
        this.filterName = builder.filterName;
        this.filterQuery = builder.filterQuery;
        this.userKey = builder.userKey;
        this.isAdvanced = builder.isAdvanced;
        this.minAvailability = builder.minAvailability;
    }

    public long getId() {
        return this.id;
    }

    public String getFilterName() {
        return this.filterName;
    }

    public String getFilterQuery() {
        return this.filterQuery;
    }

    public String getUserKey() {
        return this.userKey;
    }

    public boolean isAdvanced() {
        return this.isAdvanced;
    }

    public Double getMinAvailability() {
        return this.minAvailability;
    }

    /**
     * The only setter; it replaces the query text in place and leaves isAdvanced as it was, even
     * if the new text is of another kind.
     */
    public void setFilterQuery(final String query) {
        filterQuery = query;
    }

    /**
     * Fields start at 0, false or null until set; build() passes them through unchecked.
     */
    public static class Builder {
        private long id;
        private String filterName;
        private String filterQuery;
        private String userKey;
        private boolean isAdvanced;
        private Double minAvailability;

        public Builder() {
        }

        /**
         * Takes id, name, minimum availability and the creator, stored as userKey, from the bean.
         * The advanced flag and the query text come from the query object.
         */
        public Builder(final UserFilterBean bean, final UserFilterQuery query) {
            id = bean.getId();
            filterName = bean.getName();
            userKey = bean.getCreator();
            isAdvanced = query.isAdvanced();
            filterQuery = query.getValue();
            minAvailability = bean.getMinAvailability();
        }

        public Builder id(final long id) {
            this.id = id;
            return this;
        }

        public Builder filterName(final String filterName) {
            this.filterName = filterName;
            return this;
        }

        public Builder filterQuery(final String filterQuery) {
            this.filterQuery = filterQuery;
            return this;
        }

        public Builder userKey(final String userKey) {
            this.userKey = userKey;
            return this;
        }

        public Builder isAdvanced(final boolean isAdvanced) {
            this.isAdvanced = isAdvanced;
            return this;
        }

        public Builder minAvailability(final Double minAvailability) {
            this.minAvailability = minAvailability;
            return this;
        }
        
        public UserFilter build() {
            return new UserFilter(this);
        }
    }
}
