/*
 * Contract for two-way conversion between stored user filters and their REST beans.
 */
package com.pridedor.jira.plan.core.rest.mapper;

import com.pridedor.jira.plan.core.api.UserFilter;
import com.pridedor.jira.plan.core.rest.api.UserFilterBean;

public interface UserFilterBeanMapper {
    UserFilter fromBean(UserFilterBean userFilterBean);
    UserFilterBean toBean(UserFilter userFilter);
}
