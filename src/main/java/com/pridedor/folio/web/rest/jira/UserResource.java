/*
 * REST endpoint under /user that searches users by a query string and returns them as a JSON list.
 * getUsers resolves the caller's FolioUser from the authentication context and asks JIRAService
 * for matches, capped at MAX_USERS. It then builds one UserEntry per match through FolioFactory,
 * each built relative to that caller. The nested UsersEntry wraps the resulting list for
 * serialization.
 */
package com.pridedor.folio.web.rest.jira;

import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@Path("/user")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class UserResource extends AbstractResource
{
    // Upper bound on how many matches findUsers is asked for in one search.
    private static final int MAX_USERS = 20;

    @XmlRootElement
    public static class UsersEntry extends RestTemplate
    {
        @XmlElement
        public List<UserEntry> users;

        /**
         * The given list is stored as is, not copied, so it must be mutable for addUser to work.
         */
        public UsersEntry(final List<UserEntry> users)
        {
            this.users = users;
        }

        public void addUser(final UserEntry user)
        {
            users.add(user);
        }
    }

    private JIRAService jiraService;
    private FolioFactory folioFactory;
    private UserAuthenticationContext authenticationContext;

    public UserResource(final FolioUserService folioUserService,
            final JIRAService jiraService, final FolioFactory folioFactory,
            final UserAuthenticationContext authenticationContext)
    {
        super(folioUserService);
        this.jiraService = jiraService;
        this.folioFactory = folioFactory;
        this.authenticationContext = authenticationContext;
    }

    @GET
    @AnonymousAllowed
    @Path("/list")
    public Response getUsers(@QueryParam("query") final String query)
    {
        return response(new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Looked up once per request and reused for every entry built in the loop below.
                final FolioUser folioUser = getFolioUserService().getFolioUser(
                        authenticationContext.getAuthenticatedUser());
                // A fresh mutable list lets addUser append, and a search with no matches yields an
                // empty users array rather than null.
                final UsersEntry users = new UsersEntry(new ArrayList<UserEntry>());
                for (final TempoUser user : jiraService.findUsers(query,
                        MAX_USERS))
                {
                    users.addUser(folioFactory.buildUserEntry(folioUser,
                            user.getKey()));
                }

                // The collected users are wrapped in a valid ServiceOutcome before createResponse
                // turns them into the HTTP response.
                return createResponse(ServiceOutcomeImpl.ok(users));
            }
        });
    }
}
