package com.pridedor.jira.plan.core.ao;

import com.atlassian.activeobjects.tx.Transactional;
import com.pridedor.jira.plan.core.api.UserFilter;

import java.util.List;

/**
 * Every method runs inside an Active Objects transaction.
 */
@Transactional
public interface UserFilterAOService {

    /**
     * @param filter the filter to create.
     * @return a new instance of the created filter
     */
    UserFilter createUserFilter(UserFilter filter);

    /**
     * @param filter a filter with an id provided for update.
     * @return an updated instance of an update filter.
     */
    UserFilter updateUserFilter(UserFilter filter);

    /**
     * Deletes a filter based on id.
     *
     * @param id the id of a filter.
     * @return deleted filter.
     */
    UserFilter deleteUserFilter(long id);

    /**
     * @return list of all filters currently in the system.
     */
    List<UserFilter> getAllUserFilters();

    /**
     * @param userKey the creators key
     * @return filters created by the given user.
     */
    List<UserFilter> getUserFiltersByCreator(String userKey);

    /**
     * @param filterId a filter id
     * @return an instance of a filter with a given id.
     */
    UserFilter getUserFilter(long filterId);


    /**
     * @param userKey the creators key.
     * @param filterName the name of the filter.
     * @return filters with the given name created by the given user.
     */
    List<UserFilter> getUserFilterByNameAndCreator(String userKey, String filterName);
}
