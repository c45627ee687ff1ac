/*
 * Offers a single read-only GET that reports a Jira application option by key, read straight from
 * ComponentAccessor rather than through an injected service.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.component.ComponentAccessor;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Retrieves property of Jira application
 */
@Path("/jira-property")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
public class JiraPropertyResource {
    @GET
    @Path("/option/{key}")
    public Response hasJiraPropertyOption(@PathParam("key") String propertyKey) {
        // The boolean from getOption becomes the JSON body as it is; the key is not checked here.
        return Response.ok(ComponentAccessor.getApplicationProperties().getOption(propertyKey)).build();
    }
}
