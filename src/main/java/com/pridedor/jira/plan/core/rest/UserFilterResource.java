/*
 * Offers list, read, create, update and delete endpoints for user filters, passing each request to
 * the user filter service and mapping between UserFilter and UserFilterBean. Create and update set
 * the creator to the authenticated user's key, and update also sets the id from the path. A null
 * body gives a validation error, and an invalid service outcome on the single-filter calls becomes
 * the error response through RestUtil. Single filters are turned into beans by getBeanFromFilter,
 * which builds advanced filters directly and sends the others through the mapper.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.UserFilter;
import com.pridedor.jira.plan.core.api.UserFilterService;
import com.pridedor.jira.plan.core.rest.api.UserFilterBean;
import com.pridedor.jira.plan.core.rest.mapper.UserFilterBeanMapper;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.service.RestUtil;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;

@Path("/userFilter")
@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
public class UserFilterResource {

    private final UserFilterService userFilterService;
    private final I18nResources i18nResources;
    private final UserAuthenticationContext authContext;
    private final UserFilterBeanMapper userFilterBeanMapper;

    @Autowired
    public UserFilterResource(
            final UserFilterService userFilterService,
            final I18nResources i18nResources,
            final UserAuthenticationContext authenticationContext,
            final UserFilterBeanMapper userFilterBeanMapper) {
        this.userFilterService = userFilterService;
        this.i18nResources = i18nResources;
        this.authContext = authenticationContext;
        this.userFilterBeanMapper = userFilterBeanMapper;
    }

    @GET
    public Response getAllUserFilters() {
        final TempoUser user = authContext.getAuthenticatedUser();
        // Fetches the filters whose creator is the current user's key.
        ServiceOutcome<List<UserFilter>> userFilterOutcome = userFilterService.getUserFiltersByCreator(user.getKey());
        // Lists.newArrayList copies the transformed view, so each filter is mapped once; unlike
        // the single-filter endpoints, every filter here goes through the mapper, advanced or not.
        return Response.ok(Lists.newArrayList(Collections2.transform(userFilterOutcome.get(), FILTER_TO_BEAN))).build();
    }

    @GET
    @Path("/{id}")
    public Response getUserFilter(@PathParam("id") long id) {
        ServiceOutcome<UserFilter> userFilterOutcome = userFilterService.getUserFilter(id);
        if (!userFilterOutcome.isValid()) {
            return RestUtil.createErrorResponse(userFilterOutcome);
        }
        UserFilterBean filterBean = getBeanFromFilter(userFilterOutcome.getReturnedValue());
        return Response.ok(filterBean).build();
    }

    @POST
    public Response createUserFilter(UserFilterBean filterBean) {
        // A missing JSON body arrives as null and is rejected before the authenticated user or the
        // mapper is used.
        if (null == filterBean)
            return RestUtil.createErrorResponse(nullInput(), ErrorCollection.Reason.VALIDATION_FAILED);

        // The builder starts from the posted bean and then sets the creator to the authenticated
        // user's key before the mapper turns it into a filter.
        UserFilterBean.Builder builder = new UserFilterBean.Builder(filterBean).withCreator(authContext.getAuthenticatedUser().getKey());
        UserFilter filter = userFilterBeanMapper.fromBean(builder.build());

        ServiceOutcome<UserFilter> userFilterOutcome = userFilterService.createUserFilter(filter);
        if (!userFilterOutcome.isValid()) {
            return RestUtil.createErrorResponse(userFilterOutcome);
        }
        return Response.ok(getBeanFromFilter(userFilterOutcome.getReturnedValue())).build();
    }

    @PUT
    @Path("/{id}")
    public Response updateUserFilter(@PathParam("id") long id, UserFilterBean filterBean) {
        if (null == filterBean) {
            ErrorCollection errors = nullInput();
            return RestUtil.createErrorResponse(errors, ErrorCollection.Reason.VALIDATION_FAILED);
        }

        // The creator and the path id are set after the body is copied, so they are what the
        // service receives.
        UserFilterBean.Builder builder = new UserFilterBean.Builder(filterBean).withCreator(authContext.getAuthenticatedUser().getKey()).withId(id);
        ServiceOutcome<UserFilter> userFilterOutcome = userFilterService.updateUserFilter(userFilterBeanMapper.fromBean(builder.build()));
        if (!userFilterOutcome.isValid()) {
            return RestUtil.createErrorResponse(userFilterOutcome);
        }
        return Response.ok(getBeanFromFilter(userFilterOutcome.getReturnedValue())).build();
    }

    @DELETE
    @Path("/{id}")
    public Response deleteFilter(@PathParam("id") long id) {
        // The outcome carries the deleted filter, which is returned to the caller as a bean.
        ServiceOutcome<UserFilter> deleteFilterOutcome = userFilterService.deleteUserFilter(id);
        if (!deleteFilterOutcome.isValid()) {
            return RestUtil.createErrorResponse(deleteFilterOutcome);
        }
        return Response.ok(getBeanFromFilter(deleteFilterOutcome.getReturnedValue())).build();
    }

    // An instance field rather than a static constant because it reads userFilterBeanMapper; the
    // mapper is only looked up when the function is applied, after the constructor has set it.
    private Function<UserFilter, UserFilterBean> FILTER_TO_BEAN = new Function<UserFilter, UserFilterBean>() {
        @Override
        public UserFilterBean apply(UserFilter input) {
            return userFilterBeanMapper.toBean(input);
        }
    };

    private UserFilterBean getBeanFromFilter(UserFilter input) {
        UserFilterBean ret;

        // Advanced filters are built straight from the filter by the bean builder; all others go
        // through the mapper.
        if (input.isAdvanced()) {
            UserFilterBean.Builder builder = new UserFilterBean.Builder(input);
            ret = builder.build();
        } else {
            ret = userFilterBeanMapper.toBean(input);
        }

        return ret;
    }

    // The error is keyed on the userFilter field with localized text, and both callers send it
    // with VALIDATION_FAILED.
    private ErrorCollection nullInput() {
        ErrorCollection errorCollection = new SimpleErrorCollection();
        errorCollection.addError("userFilter", i18nResources.getText("tempo-planning-api.filters.null.input"));
        return errorCollection;
    }
}
