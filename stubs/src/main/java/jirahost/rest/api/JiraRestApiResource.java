// Stand-in for Jira's REST API at /rest/api/2: projects, issue creation and worklogs, over the host's issue stand-ins.
package jirahost.rest.api;

import com.atlassian.jira.bc.JiraServiceContextImpl;
import com.atlassian.jira.bc.issue.IssueService;
import com.atlassian.jira.bc.issue.worklog.WorklogInputParametersImpl;
import com.atlassian.jira.bc.issue.worklog.WorklogResult;
import com.atlassian.jira.bc.issue.worklog.WorklogService;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.issue.MutableIssue;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.issue.label.LabelManager;
import com.atlassian.jira.issue.worklog.Worklog;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.util.ErrorCollection;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class JiraRestApiResource
{
    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    @Context
    private UriInfo uriInfo;

    /** The project by key (or id): id, key, name and issue types. */
    @GET
    @Path("project/{projectIdOrKey}")
    public Response getProject(@PathParam("projectIdOrKey") String projectIdOrKey)
    {
        ProjectManager projects = ComponentAccessor.getComponent(ProjectManager.class);
        Project project = projectIdOrKey.matches("\\d+") ? projects.getProjectObj(Long.valueOf(projectIdOrKey))
                : projects.getProjectByCurrentKeyIgnoreCase(projectIdOrKey);
        if (project == null)
        {
            return errors(Response.Status.NOT_FOUND, "No project could be found with key '" + projectIdOrKey + "'.");
        }
        List<Map<String, Object>> issueTypes = new ArrayList<Map<String, Object>>();
        for (IssueType issueType : project.getIssueTypes())
        {
            Map<String, Object> type = new LinkedHashMap<String, Object>();
            type.put("id", issueType.getId());
            type.put("name", issueType.getName());
            type.put("subtask", issueType.isSubTask());
            type.put("iconUrl", issueType.getIconUrl());
            issueTypes.add(type);
        }
        // Jira's project resource also returns the lead, description, components, versions and
        // other fields, while this stub returns only self, id, key, name and issue types.
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("self", self("project/" + project.getId()));
        json.put("id", String.valueOf(project.getId()));
        json.put("key", project.getKey());
        json.put("name", project.getName());
        json.put("issueTypes", issueTypes);
        return Response.ok(json).build();
    }

    /** Creates an issue from {"fields": {project: {id}, issuetype: {id}, summary, description, timetracking, labels}}. */
    @POST
    @Path("issue")
    @SuppressWarnings("unchecked")
    public Response createIssue(Map<String, Object> body)
    {
        ApplicationUser user = ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser();
        Map<String, Object> fields = body == null ? null : (Map<String, Object>) body.get("fields");
        if (fields == null)
        {
            return errors(Response.Status.BAD_REQUEST, "No fields given.");
        }
        IssueService issueService = ComponentAccessor.getComponent(IssueService.class);
        IssueInputParameters parameters = issueService.newIssueInputParameters();
        // Only the project's and the issue type's id are read here. Jira also accepts a project
        // key or an issue type name, which this stub ignores, so such a request leaves the id
        // unset.
        String projectId = idOf(fields.get("project"));
        parameters.setProjectId(projectId == null ? null : Long.valueOf(projectId));
        parameters.setIssueTypeId(idOf(fields.get("issuetype")));
        // Other fields, such as assignee, priority or components, are ignored here, whereas Jira
        // sets them on the new issue.
        parameters.setSummary((String) fields.get("summary"));
        parameters.setDescription((String) fields.get("description"));
        parameters.setReporterId(user.getKey());
        Map<String, Object> timeTracking = (Map<String, Object>) fields.get("timetracking");
        if (timeTracking != null)
        {
            parameters.setOriginalAndRemainingEstimate((String) timeTracking.get("originalEstimate"),
                    (String) timeTracking.get("remainingEstimate"));
        }
        IssueService.CreateValidationResult validation = issueService.validateCreate(user, parameters);
        if (!validation.isValid())
        {
            return errors(validation.getErrorCollection());
        }
        IssueService.IssueResult created = issueService.create(user, validation);
        if (!created.isValid())
        {
            return errors(created.getErrorCollection());
        }
        MutableIssue issue = created.getIssue();
        Collection<String> labels = (Collection<String>) fields.get("labels");
        for (String label : labels == null ? Collections.<String>emptyList() : labels)
        {
            ComponentAccessor.getComponent(LabelManager.class).addLabel(user, issue.getId(), label, false);
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("id", String.valueOf(issue.getId()));
        json.put("key", issue.getKey());
        json.put("self", self("issue/" + issue.getId()));
        return Response.status(Response.Status.CREATED).entity(json).build();
    }

    /** Logs work {timeSpent, started, comment} on the issue, taking it off the remaining estimate (adjustEstimate=auto). */
    @POST
    @Path("issue/{issueIdOrKey}/worklog")
    public Response addWorklog(@PathParam("issueIdOrKey") String issueIdOrKey, @QueryParam("adjustEstimate") String adjustEstimate,
            Map<String, Object> body)
    {
        // Jira's worklog resource also accepts new, leave and manual for adjustEstimate. This stub
        // answers 400 for anything other than auto or no value.
        if (adjustEstimate != null && !"auto".equals(adjustEstimate))
        {
            return errors(Response.Status.BAD_REQUEST, "adjustEstimate '" + adjustEstimate + "' is not supported; use 'auto'.");
        }
        IssueManager issueManager = ComponentAccessor.getComponent(IssueManager.class);
        MutableIssue issue = issueIdOrKey.matches("\\d+") ? issueManager.getIssueObject(Long.valueOf(issueIdOrKey))
                : issueManager.getIssueObject(issueIdOrKey);
        if (issue == null)
        {
            return errors(Response.Status.NOT_FOUND, "Issue Does Not Exist");
        }
        WorklogInputParametersImpl.Builder input = WorklogInputParametersImpl.issue(issue)
                .timeSpent(body == null ? null : (String) body.get("timeSpent"))
                .comment(body == null ? null : (String) body.get("comment"));
        Object started = body == null ? null : body.get("started");
        if (started != null)
        {
            try
            {
                input.startDate(new SimpleDateFormat(DATE_TIME).parse(started.toString()));
            }
            catch (ParseException e)
            {
                return errors(Response.Status.BAD_REQUEST, "Invalid started date: " + started);
            }
        }
        ApplicationUser user = ComponentAccessor.getComponent(JiraAuthenticationContext.class).getLoggedInUser();
        JiraServiceContextImpl context = new JiraServiceContextImpl(user);
        WorklogService worklogService = ComponentAccessor.getComponent(WorklogService.class);
        WorklogResult result = worklogService.validateCreate(context, input.build());
        Worklog worklog = result == null ? null : worklogService.createAndAutoAdjustRemainingEstimate(context, result, true);
        if (worklog == null)
        {
            return errors(context.getErrorCollection());
        }
        // Jira's worklog response also carries author, comment, timeSpent, created and updated.
        // This stub returns only these five fields.
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("self", self("issue/" + issue.getId() + "/worklog/" + worklog.getId()));
        json.put("id", String.valueOf(worklog.getId()));
        json.put("issueId", String.valueOf(issue.getId()));
        json.put("started", new SimpleDateFormat(DATE_TIME).format(worklog.getStartDate()));
        json.put("timeSpentSeconds", worklog.getTimeSpent());
        return Response.status(Response.Status.CREATED).entity(json).build();
    }

    private String self(String path)
    {
        return uriInfo == null ? path : uriInfo.getBaseUriBuilder().path(path).build().toString();
    }

    private static String idOf(Object reference)
    {
        Object id = reference instanceof Map ? ((Map<?, ?>) reference).get("id") : null;
        return id == null ? null : id.toString();
    }

    private static Response errors(Response.Status status, String message)
    {
        return errorBody(status, Collections.singletonList(message), Collections.<String, String>emptyMap());
    }

    private static Response errors(ErrorCollection errors)
    {
        return errorBody(Response.Status.BAD_REQUEST, errors.getErrorMessages(), errors.getErrors());
    }

    private static Response errorBody(Response.Status status, Collection<String> messages, Map<String, String> fieldErrors)
    {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("errorMessages", new ArrayList<String>(messages));
        json.put("errors", fieldErrors);
        return Response.status(status).entity(json).build();
    }
}
