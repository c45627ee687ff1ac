/*
 * Exposes a folio's team as JSON REST endpoints under /team. Reads cover members, plans, counts
 * and schedules; writes cover members, roles, wages, allocations and per-position schemes. Every
 * endpoint follows one pattern: it wraps its work in an anonymous Callable handed to the inherited
 * response() helper, and inside call() it gets the current user with getUser() and the folio with
 * getFolio(folioId), then delegates to an injected service. Results go back through
 * createResponse, createErrorResponse or createNoContentResponse from AbstractFolioResource. All
 * GET endpoints carry AnonymousAllowed, while none of the POST, PUT or DELETE endpoints do.
 */
package com.pridedor.folio.web.rest.folio.team;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.ExpenditureCollectionType;
import com.pridedor.folio.model.member.Wage;
import com.pridedor.folio.model.time.Period;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioOverviewService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.api.TeamService;
import com.pridedor.folio.service.api.WageService;
import com.pridedor.folio.service.expense.ExpenditureFactory;
import com.pridedor.folio.service.team.PlanService;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.PositionEditEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.folio.web.rest.folio.WageEntry;

import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This resource represents all rest calls related to a team
 *
 */
@Path("/team")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class TeamResource extends AbstractFolioResource
{
    // Main delegate of this resource: all but five endpoints pass their work to it. Like the other
    // service fields, it is set only in the constructor and never reassigned.
    private TeamService teamService;

    // Used only by the three wage endpoints, which each re-read the member through teamService
    // after the wage change.
    private WageService wageService;

    // Used only by getStaffPlanState.
    private PlanService planService;

    // Used only by getTeamSummary; the team summary comes from this service, not from teamService.
    private FolioOverviewService folioOverviewService;

    // Used only by getWeeklySchedule, to build the weekly schedule entry of one position.
    private ExpenditureFactory expenditureFactory;

    // Services arrive by constructor injection; the first four belong to the base class and the
    // other five are kept in this class's fields.
    public TeamResource( FolioUserService folioUserService, FolioService folioService,
            PortfolioService portfolioService, DateFormattingService datePickerHelper,
            TeamService teamService, WageService wageService,
            PlanService planService, FolioOverviewService folioOverviewService,
            ExpenditureFactory expenditureFactory )
    {
        // The user, folio, portfolio and date services go to AbstractFolioResource, which supplies
        // the getUser, getFolio and getDatePickerHelper helpers used by every endpoint.
        super( folioUserService, folioService, portfolioService, datePickerHelper );
        this.teamService = teamService;
        this.wageService = wageService;
        this.planService = planService;
        this.folioOverviewService = folioOverviewService;
        this.expenditureFactory = expenditureFactory;
    }

    /**
     * Get the team members
     */
    @GET
    @Path( "{folioId}" )
    @AnonymousAllowed
    public Response getTeam( @PathParam( "folioId" ) final Long folioId,
            @QueryParam( "allocatedOnly" ) final boolean allocatedOnly )
    {
        // Parameters are final so the anonymous Callable can capture them. If the allocatedOnly
        // query parameter is missing, JAX-RS binds the primitive boolean to false, so all members
        // are requested.
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio( folioId );
                // Uses the folio's own full period as the evaluation window; getTeamForTimeLine
                // narrows this window instead.
                return createResponse( teamService.getTeamFor( getUser(), folio, folio.getPeriod(),
                        allocatedOnly ) );
            }
        } );
    }

    /**
     * Get the team summary
     */
    @GET
    @Path( "{folioId}/summary" )
    @AnonymousAllowed
    public Response getTeamSummary( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio( folioId );
                // Only the user and folio are passed; unlike getTeam, no period or allocatedOnly
                // filter reaches the service.
                return createResponse( folioOverviewService
                        .getTeamSummaryFor( getUser(), folio ) );
            }
        } );
    }

    /**
     * Get the staff plan
     */
    @GET
    @Path( "plan/{folioId}" )
    @AnonymousAllowed
    public Response getStaffPlan( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio( folioId );
                // The staff plan is computed over the folio's whole period, the same window
                // getTeam uses.
                return createResponse( teamService.getStaffPlan( getUser(), folio, folio.getPeriod() ) );
            }
        } );
    }

    /**
     * Get the remaining planning capacity of a given member of a folio
     */
    @GET
    @Path( "plan/{folioId}/member/capacity/remaining" )
    @AnonymousAllowed
    public Response getMemberRemainingPlanCapacity( @PathParam( "folioId" ) final Long folioId,
            @QueryParam( "userName" ) final String userName )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio( folioId );
                // userName is passed through unchecked; a request without the query parameter
                // hands null to the service.
                return createResponse( teamService.getRemainingPlanCapacity( getUser(), folio, userName ) );
            }
        } );
    }

    /**
     * Gets the state of the staff planning
     */
    @GET
    @Path( "planningStatus/{folioId}" )
    @AnonymousAllowed
    public Response getStaffPlanState( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                Folio folio = getFolio( folioId );
                // Planning status comes from planService rather than teamService, and takes no
                // period.
                return createResponse( planService.getStaffPlanStatus( getUser(), folio ) );
            }
        } );
    }

    /**
     * Gets the team members for the timeline
     */
    @GET
    @Path( "{folioId}/range" )
    @AnonymousAllowed
    public Response getTeamForTimeLine( @PathParam( "folioId" ) final Long folioId,
            @QueryParam( "startDate" ) final String startDate,
            @QueryParam( "endDate" ) final String endDate,
            @QueryParam( "allocatedOnly" ) final boolean allocatedOnly )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The user is fetched once and reused for the service call below.
                FolioUser user = getUser();
                Folio folio = getFolio( folioId );
                // The client's range is parsed with the base class's date service, then combined
                // with the folio's period via intersect. The service therefore never receives the
                // raw client range. The accepted date format is whatever parseToDate accepts.
                Period evaluationPeriod =
                        folio.getPeriod().intersect(
                                new Period( getDatePickerHelper().parseToDate( startDate ),
                                        getDatePickerHelper().parseToDate( endDate ) ) );

                return createResponse( teamService.getTeamForTimeLine( user, folio,
                        evaluationPeriod, allocatedOnly ) );
            }
        } );
    }

    /**
     * Get logged work from JIRA
     */
    @GET
    @Path( "/worklogs/{folioId}" )
    @AnonymousAllowed
    public Response getJIRALoggedWork( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The collection type is fixed to ACTUAL here, so clients cannot ask for logged
                // work under any other expenditure collection type.
                return createResponse( teamService.getJIRALoggedWork( getUser(),
                        getFolio( folioId ), ExpenditureCollectionType.ACTUAL ) );
            }
        } );
    }

    /**
     * Get the contributor count
     */
    @GET
    @Path( "/contributor/{folioId}" )
    @AnonymousAllowed
    public Response getContributorCount( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // As with logged work, the count is always taken for ACTUAL expenditures.
                return createResponse( teamService.getContributorCount( getUser(),
                        getFolio( folioId ), ExpenditureCollectionType.ACTUAL ) );
            }
        } );
    }

    /**
     * Get the inactive members count
     */
    @GET
    @Path( "/inactive/{folioId}" )
    @AnonymousAllowed
    public Response getInactiveCount( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Also fixed to ACTUAL, matching the logged-work and contributor endpoints.
                return createResponse( teamService.getInactiveCount( getUser(), getFolio( folioId ),
                        ExpenditureCollectionType.ACTUAL ) );
            }
        } );
    }

    /**
     * Get the head count
     */
    @GET
    @Path( "/headcount/{folioId}" )
    @AnonymousAllowed
    public Response getHeadCount( @PathParam( "folioId" ) final Long folioId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Unlike the contributor and inactive counts, head count takes no expenditure
                // collection type.
                return createResponse( teamService.getHeadCount( getUser(), getFolio( folioId ) ) );
            }
        } );
    }

    /**
     * Checks whether the user with the given key is a team member
     */
    @GET
    @Path( "/{folioId}/isMember" )
    @AnonymousAllowed
    public Response isATeamMember( @PathParam( "folioId" ) final Long folioId,
            @QueryParam( "userKey" ) final String userKey )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // No current user is passed, so the answer depends only on the folio and the given
                // userKey; a missing userKey reaches the service as null.
                return createResponse( teamService.isATeamMember( getFolio( folioId ), userKey ) );
            }
        } );
    }

    /**
     * Gets the weekly schedule of a position
     */
    @GET
    @Path( "/{folioId}/{positionId}/weeklyschedule" )
    @AnonymousAllowed
    public Response getWeeklySchedule( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Builds a 200 OK response with the schedule entry directly rather than going
                // through createResponse like the other endpoints.
                return Response.ok(
                        expenditureFactory.buildWeeklyScheduleEntry( getUser(), getFolio( folioId ),
                                positionId ) ).build();
            }
        } );
    }

    /**
     * Merge two teams
     */
    @POST
    @Path( "/merge/folio/{folioId}" )
    public Response merge( @PathParam( "folioId" ) final Long folioId, final MergeEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The MergeEntry body is passed to the service as received; this endpoint does not
                // alter any of its fields.
                return createResponse( teamService.mergeTeams( getUser(), getFolio( folioId ),
                        request ) );
            }
        } );
    }

    /**
     * Create a new team member
     */
    @POST
    @Path( "/create/position/{folioId}" )
    public Response addMember( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        // Creating a member enriches the client's PositionEditEntry before delegating, so some
        // fields sent by the client are replaced.
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Forces the entry to be treated as actual, whatever value the client sent.
                request.actual = true;

                FolioUser user = getUser();
                // The reporter is always the calling user; any reporter in the request body is
                // overwritten. The same user object is then reused for the service call.
                request.reporter = UserEntry.create( user );

                return createResponse( teamService.addTeamMember( user, getFolio( folioId ),
                        request ) );
            }
        } );
    }

    /**
     * Edit a member
     */
    @POST
    @Path( "/update/member/{folioId}" )
    public Response updateMember( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Like addMember, an update always marks the entry as actual. Unlike addMember,
                // the reporter is left as the client sent it.
                request.actual = true;
                return createResponse( teamService.updateTeamMember( getUser(),
                        getFolio( folioId ), request ) );
            }
        } );
    }

    /**
     * Edit the position of a team member
     */
    @PUT
    @Path( "/update/role/{folioId}" )
    public Response updateRole( @PathParam( "folioId" ) final Long folioId,
            @QueryParam( "allocatedOnly" ) final boolean allocatedOnly,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The role update also forces actual to true before delegating.
                request.actual = true;
                // allocatedOnly defaults to false when absent and is passed through to the service
                // with the edited entry.
                return createResponse( teamService.updateRole( getUser(), getFolio( folioId ),
                        request, allocatedOnly ) );
            }
        } );
    }

    /**
     * Delete a list of members
     */
    @POST
    @Path( "/delete/members" )
    public Response deleteMembers( final TeamEntry members )
    {
        // This endpoint has no folio id in its path, so the folio is resolved from the folioId
        // field of the TeamEntry body.
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The same TeamEntry both selects the folio and lists the members to delete.
                return createResponse( teamService.deleteMembers( getUser(),
                        getFolio( members.folioId ), members ) );
            }
        } );
    }

    /**
     * DELETE a wage for given a member and wage id
     */
    @DELETE
    @Path( "/{folioId}/member/{positionId}/wage/{id}" )
    public Response deleteTeamMemberWage( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId, @PathParam( "id" ) final Long wageId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {

                // User and folio are resolved once and shared by the delete and the re-read below.
                FolioUser user = getUser();
                Folio folio = getFolio( folioId );
                // The delete must run before the re-read, so that the returned member entry
                // already shows the removal. For example, a member with wages 5 and 7 asked to
                // drop 7 is returned with only wage 5.
                wageService.delete( user, folio, positionId, wageId );

                // The response is the whole refreshed member entry rather than an empty body, so
                // the client can replace its copy of the member in one step.
                return createResponse( teamService.getTeamMemberEntry( user, folio, positionId ) );
            }
        } );
    }

    /**
     * POST called to add a wage to a given member
     */
    @POST
    @Path( "/{folioId}/member/{positionId}/wage" )
    public Response addTeamMemberWage( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId, final WageEntry wageEntry )
    {

        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {

                // User and folio are resolved once and reused for both service calls.
                FolioUser user = getUser();
                Folio folio = getFolio( folioId );
                // addWage reports success or failure through a ServiceOutcome rather than
                // returning the wage directly.
                ServiceOutcome<Wage> addWageOutcome =
                        wageService.addWage( user, folio, positionId, wageEntry );

                // On an invalid outcome the error is returned at once, and the member is not
                // re-read.
                if ( !addWageOutcome.isValid() )
                {
                    return createErrorResponse( addWageOutcome );
                }

                addWageOutcome.getReturnedValue().getId();
                // After a successful add, the refreshed member entry is returned so the client
                // sees the new wage in the member's list.
                return createResponse( teamService.getTeamMemberEntry( user, folio, positionId ) );

            }
        } );
    }

    /**
     * PUT called to update a wage given a member and a wage id
     */
    @PUT
    @Path( "/{folioId}/member/{positionId}/wage/{id}" )
    public Response updateTeamMemberWage( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId, @PathParam( "id" ) final Long wageId,
            final WageEntry wageEntry )
    {
        return response( new Callable<Response>()
        {

            @Override
            public Response call() throws Exception
            {

                // Here the folio is resolved before the user; the two calls are independent, so
                // their order does not matter.
                Folio folio = getFolio( folioId );
                FolioUser user = getUser();

                // The wage to change is identified by a Wage built from the path id alone; the new
                // values come from wageEntry.
                ServiceOutcome<Wage> updateWageOutcome =
                        wageService.updateWage( user, folio, positionId, wageEntry, new Wage(
                                wageId ) );

                // As in addTeamMemberWage, an invalid outcome short-circuits to an error response,
                // and no member data is read.
                if ( !updateWageOutcome.isValid() )
                {
                    return createErrorResponse( updateWageOutcome );
                }

                // On success, the member is re-read so the response carries the updated wage
                // alongside the member's other data.
                return createResponse( teamService.getTeamMemberEntry( user, folio, positionId ) );
            }
        } );
    }

    /**
     * Adds an allocation to a position
     */
    @POST
    @Path( "/allocation/{folioId}/{positionId}" )
    public Response addAllocation( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId, final AllocationEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The position comes from the path and the allocation details from the
                // AllocationEntry body.
                return createResponse( teamService.addAllocation( getUser(), getFolio( folioId ),
                        positionId, request ) );
            }
        } );
    }

    /**
     * Updates an allocation of a position
     */
    @PUT
    @Path( "/allocation/{folioId}/{positionId}/{allocationId}" )
    public Response updateAllocation( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId,
            @PathParam( "allocationId" ) final Long allocationId, final AllocationEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The path id overwrites any id in the body, so the URL always decides which
                // allocation is updated.
                request.id = allocationId;
                return createResponse( teamService.updateAllocation( getUser(), getFolio( folioId ),
                        positionId, request ) );
            }
        } );
    }

    /**
     * Deletes an allocation of a position
     */
    @DELETE
    @Path( "/allocation/{folioId}/{positionId}/{allocationId}" )
    public Response deleteAllocation( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId,
            @PathParam( "allocationId" ) final Long id )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Only ids are needed here: the position and allocation both come from the path,
                // and no body is read.
                return createResponse( teamService.deleteAllocation( getUser(), getFolio( folioId ),
                        positionId, id ) );
            }
        } );
    }

    /**
     * Edit a resource description
     */
    @PUT
    @Path( "/update/description/{folioId}" )
    public Response updateDescription( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Unlike updateMember and updateRole, this does not set request.actual; the entry
                // reaches the service exactly as sent.
                return createResponse( teamService.updateDescription( getUser(),
                        getFolio( folioId ), request ) );
            }
        } );
    }

    /**
     * Updates the workload scheme of a team member
     */
    @PUT
    @Path( "/update/workload/{folioId}" )
    public Response updateWorkloadScheme( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Also passes the request unchanged, with no forced actual flag or reporter.
                return createResponse( teamService.updateWorkloadScheme( getUser(),
                        getFolio( folioId ), request ) );
            }
        } );
    }

    /**
     * Updates the holiday scheme of a position
     */
    @PUT
    @Path( "/update/holidays/{folioId}" )
    public Response updateHolidayScheme( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Same pattern as the description and workload updates: the folio is resolved and
                // the entry is delegated as received.
                return createResponse( teamService.updateHolidayScheme( getUser(),
                        getFolio( folioId ), request ) );
            }
        } );
    }

    /**
     * Updates the OT rule of a position
     */
    @PUT
    @Path( "/update/otrule/{folioId}" )
    public Response updateOTRule( @PathParam( "folioId" ) final Long folioId,
            final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Same pattern again: the entry is delegated unchanged for the OT rule update.
                return createResponse( teamService.updateOTRule( getUser(),
                        getFolio( folioId ), request ) );
            }
        } );
    }

    /**
     * Updates a custom field value of a team member
     */
    @PUT
    @Path( "/{folioId}/update/customfield/value/{memberId}" )
    public Response updateCustomField( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "memberId" ) final Long memberId, final CustomFieldEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // The member id comes from the path as its own argument, separate from the
                // CustomFieldEntry body.
                return createResponse( teamService.updateCustomField( getUser(), getFolio( folioId ), memberId, request ) );
            }
        } );
    }

    /**
     * Updates the external team link of team members to another team
     */
    @PUT
    @Path( "{folioId}/member/externalteam" )
    public Response updateExternalTeamLinkOfTeamMember(
            @PathParam( "folioId" ) final Long folioId, final PositionEditEntry request,
            @QueryParam( "allocatedOnly" ) final boolean allocatedOnly )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // allocatedOnly, false when absent, is forwarded with the request, as in
                // updateRole.
                return createResponse( teamService.updateExternalTeamLinkOfTeamMember( getUser(),
                        getFolio( folioId ), request, allocatedOnly ) );
            }
        } );
    }

    /**
     * Updates the mode of a team member (centralize or not)
     */
    @PUT
    @Path( "/{folioId}/{positionId}/centralize/rates" )
    public Response updateCentralisation( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId, final PositionEditEntry request )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Of the whole PositionEditEntry body, only isApplyingUserRates is read; the
                // position is taken from the path.
                return createResponse( teamService.updateUserRatesMode( getUser(), getFolio( folioId ),
                        positionId, request.isApplyingUserRates ) );
            }
        } );
    }

    /**
     * Pushes the wages of a position to the user rates
     */
    @PUT
    @Path( "/{folioId}/user/{positionId}/push/rates" )
    public Response pushWagesToUserRates( @PathParam( "folioId" ) final Long folioId,
            @PathParam( "positionId" ) final Long positionId )
    {
        return response( new Callable<Response>()
        {
            @Override
            public Response call() throws Exception
            {
                // Any result of the push is not used; the endpoint answers through
                // createNoContentResponse instead of returning a member entry.
                teamService.pushWagesToUserRates( getUser(), getFolio( folioId ), positionId );
                return createNoContentResponse();
            }
        } );
    }
}
