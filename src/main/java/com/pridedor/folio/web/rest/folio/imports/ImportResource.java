/*
 * Serves the REST endpoints under /imports in two steps. A header call returns a FileMapEntry, and
 * an import call sends back the user's column mapping. The folio CSV and global variants share
 * fileComponent: a header call stores the file with readFile and parses getContent(), while the
 * matching import call reads fileComponent.getContent() without uploading anything again. So the
 * import depends on whatever an earlier header call left there. The marketplace variants need no
 * file and pass a MarketPlaceImportEntry straight to MarketPlaceService. The folio, CSV and
 * marketplace calls resolve the folio from the path, and the global calls have no folio.
 */
package com.pridedor.folio.web.rest.folio.imports;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartConfigClass;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FileComponent;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.ImportService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.service.importexport.GlobalImportService;
import com.pridedor.folio.web.client.marketplace.MarketPlaceImportEntry;
import com.pridedor.folio.web.client.marketplace.MarketPlaceService;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;
import com.pridedor.folio.web.rest.folio.attachment.AttachmentMultipartConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/imports")
@Consumes({MediaType.APPLICATION_JSON})
@Produces({MediaType.APPLICATION_JSON})
public class ImportResource extends AbstractFolioResource {

    // Keeps the uploaded file content between the header call and the import call.
    private FileComponent fileComponent;

    private ImportService importService;

    private GlobalImportService globalImportService;

    private MarketPlaceService marketPlaceService;

    public ImportResource(FolioUserService folioUserService, FolioService folioService, PortfolioService portfolioService,
            DateFormattingService datePickerHelper, FileComponent fileComponent,
            ImportService importService, MarketPlaceService marketPlaceService,
            GlobalImportService globalImportService) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.fileComponent = fileComponent;
        this.importService = importService;
        this.marketPlaceService = marketPlaceService;
        this.globalImportService = globalImportService;
    }

    @POST
    @Path("/{folioId}/{type}/header")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @MultipartConfigClass(AttachmentMultipartConfig.class)
    public Response getHeaders(@PathParam("folioId") final Long folioId,
            @PathParam("type") final String type,
            @MultipartFormParam("file") final Collection<FilePart> fileParts) {
        // The user is looked up once, before the callable, and captured for use inside it.
        final FolioUser user = getUser();
        return multipartResponse(new Callable<RestTemplate>() {
            @Override
            public RestTemplate call() throws Exception {

                // Collections2.transform gives a lazy view, so each part's stream is opened only
                // when readFile iterates it. An IOException then surfaces there, wrapped as a
                // RuntimeException.
                ServiceOutcome<String> readOutcome = fileComponent.readFile(user,
                        Collections2.transform(fileParts, toInputStream()));

                if (!readOutcome.isValid()) {
                    return ResultEntry.errors(readOutcome.getErrorCollection());
                } else {

                    ServiceOutcome<FileMapEntry> fileMappingOutcome = importService.getFileMapping(user,
                            getFolio(folioId),
                            fileComponent.getContent(), type);
                    if (!fileMappingOutcome.isValid()) {
                        return ResultEntry.errors(fileMappingOutcome.getErrorCollection());
                    } else {
                        return fileMappingOutcome.getReturnedValue();
                    }

                }
            }
        });
    }

    @POST
    @Path("/{folioId}/{type}")
    public Response importData(@PathParam("folioId") final Long folioId,
            @PathParam("type") final String type,
            final CSVImportMappedEntry csvImportMappedEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The type from the path overwrites any type in the body.
                csvImportMappedEntry.type = type;
                return createResponse(importService.importData(getUser(), getFolio(folioId), csvImportMappedEntry,
                        fileComponent
                                .getContent()));
            }
        });

    }

    @POST
    @Path("/marketplace/{folioId}/header")
    public Response getHeaders(@PathParam("folioId") final Long folioId,
            final MarketPlaceImportEntry marketPlaceImportEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                return createResponse(marketPlaceService.getFileMapping(getUser(), getFolio(folioId),
                        marketPlaceImportEntry));
            }
        });
    }

    @POST
    @Path("/marketplace/{folioId}/{type}")
    public Response importData(@PathParam("folioId") final Long folioId,
            @PathParam("type") final String type,
            final MarketPlaceImportEntry marketPlaceImportEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // The path type takes precedence over the body's type, just as in the CSV import.
                marketPlaceImportEntry.type = type;
                return createResponse(marketPlaceService.importData(getUser(), getFolio(folioId), marketPlaceImportEntry));
            }
        });

    }

    @POST
    @Path("/global/{type}/header")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    @MultipartConfigClass(AttachmentMultipartConfig.class)
    public Response getRatesFileHeaders(@PathParam("type") final String type,
            @MultipartFormParam("file") final Collection<FilePart> fileParts) {
        final FolioUser user = getUser();
        return multipartResponse(new Callable<RestTemplate>() {
            @Override
            public RestTemplate call() throws Exception {

                ServiceOutcome<String> readOutcome = fileComponent.readFile(user,
                        Collections2.transform(fileParts, toInputStream()));

                if (!readOutcome.isValid()) {
                    return ResultEntry.errors(readOutcome.getErrorCollection());
                } else {

                    ServiceOutcome<FileMapEntry> fileMappingOutcome = globalImportService.getFileMapping(user,
                            fileComponent.getContent(), type);
                    if (!fileMappingOutcome.isValid()) {
                        return ResultEntry.errors(fileMappingOutcome.getErrorCollection());
                    } else {
                        return fileMappingOutcome.getReturnedValue();
                    }

                }
            }
        });
    }

    @POST
    @Path("/global/{type}")
    public Response importData(@PathParam("type") final String type,
            final CSVImportMappedEntry csvImportMappedEntry) {
        return response(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                // Any type in the body is replaced by the path's type.
                csvImportMappedEntry.type = type;
                return createResponse(globalImportService.importData(getUser(), csvImportMappedEntry, fileComponent
                        .getContent()));
            }
        });

    }

    // Adapts FilePart to InputStream for Collections2.transform.
    private Function<FilePart, InputStream> toInputStream() {
        return new Function<FilePart, InputStream>() {

            @Override
            public InputStream apply(FilePart filePart) {
                try {
                    return filePart.getInputStream();
                } catch (IOException e) {
                    // Function.apply cannot throw checked exceptions, so the IOException is
                    // wrapped.
                    throw new RuntimeException(e);
                }
            }
        };
    }
}
