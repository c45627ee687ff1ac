/*
 * Exposes two REST endpoints for importing allocation data from an uploaded CSV file. The header
 * endpoint passes the uploaded parts to the file component's readFile. It then asks the import
 * service for a column mapping built from the component's getContent(). The import endpoint sends
 * a client-built mapping and a team id to the service, together with that same getContent()
 * result, so both calls share state held by the file component. The only file read shown happens
 * in the header endpoint. The multipart response path turns both success and failure into a 200
 * response whose JSON is typed as text/html.
 */
package com.pridedor.jira.plan.core.rest;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartConfigClass;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.google.gson.Gson;
import com.pridedor.folio.web.rest.AbstractResource;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentMultipartConfig;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.jira.plan.core.api.PlannerCsvFileComponent;
import com.pridedor.jira.plan.core.api.PlannerImportService;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserAuthenticationContext;

import java.util.Collection;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/planner/imports")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class PlannerImportResource extends AbstractResource {

    // Used by both endpoints: the header call hands it the upload through readFile, and both calls
    // take the text to parse from getContent().
    private PlannerCsvFileComponent fileComponent;
    private PlannerImportService plannerImportService;
    private final UserAuthenticationContext auth;
    private final I18nResources i18nResources;

    // Both constructors are marked as not required, so Spring picks the one whose dependencies it
    // can satisfy, preferring more arguments; only this one assigns the file component.
    @Autowired(required = false)
    public PlannerImportResource(UserAuthenticationContext authenticationContext,
                                 PlannerCsvFileComponent plannerCsvFileComponent,
                                 PlannerImportService plannerImportService,
                                 I18nResources i18nResources) {
        this.auth = authenticationContext;
        this.fileComponent = plannerCsvFileComponent;
        this.plannerImportService = plannerImportService;
        this.i18nResources = i18nResources;
    }

    @Autowired(required = false)
    public PlannerImportResource(PlannerImportService plannerImportService,
                                 UserAuthenticationContext auth, I18nResources i18nResources) {
        this.plannerImportService = plannerImportService;
        this.auth = auth;
        this.i18nResources = i18nResources;
    }

    @POST
    @Path("/allocations/header")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @MultipartConfigClass(AttachmentMultipartConfig.class)
    public Response getAllocationFileHeaders(@MultipartFormParam("file") Collection<FilePart> fileParts) {
        // Captured as a final local so the anonymous callable below can use it.
        final TempoUser user = auth.getAuthenticatedUser();

        return multipartResponse(new Callable<RestTemplate>() {
            @Override
            public RestTemplate call() throws Exception {
                // A failed read returns its errors as the result body and stops there, so
                // getFileMapping only runs after a valid read outcome.
                ServiceOutcome<String> readOutcome = fileComponent.readFile(user, fileParts);
                if (!readOutcome.isValid()) {
                    return ResultEntry.errors(readOutcome.getErrorCollection());
                }
                ServiceOutcome<FileMapEntry> fileMappingOutcome = plannerImportService.getFileMapping(user, fileComponent.getContent());
                if (!fileMappingOutcome.isValid()) {
                    return ResultEntry.errors(fileMappingOutcome.getErrorCollection());
                }
                // The mapping entry itself is the success body, serialized to JSON by
                // multipartResponse.
                return fileMappingOutcome.getReturnedValue();
            }
        });
    }

    @POST
    @Path("/allocations/{teamId}")
    public Response importData(@PathParam("teamId") final Long scopeId,
                               final CSVImportMappedEntry csvImportMappedEntry) {
        final TempoUser user = auth.getAuthenticatedUser();

        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // No file is read in this request: the content comes from the file component's
                // getContent(), and the team id from the path is passed as the scope id; the
                // inherited createResponse turns the service result into the HTTP response.
                return createResponse(plannerImportService.importData(user, scopeId, csvImportMappedEntry, fileComponent.getContent()));
            }
        });
    }

    // Both the success path and the error path answer through Response.ok, so callers must read
    // success or failure from the JSON body rather than the status code.
    protected Response multipartResponse(Callable<RestTemplate> callable) {
        final Logger log = Logger.getLogger(this.getClass());
        try {
            RestTemplate result = callable.call();
            return toHtmlContentJsonResponse(result);
        } catch (Exception e) {
            // If any exception leaked out of the callable we will log the stack trace and pass back an error through the REST response
            log.error("Error handling multipart request", e);
            ErrorCollection errors = new SimpleErrorCollection();
            // A null or blank message, as with an exception thrown without one, is replaced by the
            // localized unknown-error text.
            if (StringUtils.isNotBlank(e.getMessage())) {
                errors.addErrorMessage(e.getMessage(), ErrorCollection.Reason.SERVER_ERROR);
            } else {
                errors.addErrorMessage(i18nResources.getText("tempo-planning-api.unknown.error"), ErrorCollection.Reason.SERVER_ERROR);
            }
            ResultEntry errorResult = buildErrorOnlyResult(errors);
            return toHtmlContentJsonResponse(errorResult);
        }
    }

    // Gson serializes the object from its fields, bypassing the JAX-RS JSON provider, and the
    // content type is set to text/html even though the body is JSON.
    private Response toHtmlContentJsonResponse(Object result) {
        return Response.ok(new Gson().toJson(result)).type(MediaType.TEXT_HTML).cacheControl
                (NO_CACHE).build();
    }
}
