/*
 * REST endpoint under /issue that returns the issue list matching a query string. getIssues wraps
 * its work in a Callable handed to response(...), which passes the current user from getUser() and
 * the raw query to IssueFactory.getIssueList. The result is wrapped by createSuccessResponse. The
 * endpoint is marked AnonymousAllowed, so getUser() is reached for requests without a login as
 * well.
 */
package com.pridedor.folio.web.rest.jira;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.IssueFactory;
import com.pridedor.folio.web.rest.AbstractResource;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/issue")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class IssueResource extends AbstractResource
{
    private IssueFactory issueFactory;

    public IssueResource(final FolioUserService folioUserService,
            final IssueFactory issueFactory)
    {
        super(folioUserService);
        this.issueFactory = issueFactory;
    }

    @GET
    @AnonymousAllowed
    @Path("/list")
    public Response getIssues(@QueryParam("query") final String query)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                return createSuccessResponse(issueFactory.getIssueList(
                        getUser(), query));
            }
        });
    }
}
