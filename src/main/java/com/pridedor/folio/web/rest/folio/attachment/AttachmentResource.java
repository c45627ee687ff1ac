/*
 * Exposes REST endpoints under attachments/{folioId} that list, upload and delete attachments of
 * an expense or a position within a folio. Each handler loads the folio and the target
 * expenditure, passes them with the current user to the attachment service, and wraps the service
 * outcome as a response. Uploads arrive as multipart form data, with limits set by
 * AttachmentMultipartConfig. Each file part is copied to a temporary file before the service
 * creates the attachment. The URL-encoded comment is decoded as UTF-8 and applied to every file in
 * the request.
 */
package com.pridedor.folio.web.rest.folio.attachment;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.web.util.AttachmentException;
import com.atlassian.plugins.rest.common.multipart.FilePart;
import com.atlassian.plugins.rest.common.multipart.MultipartConfigClass;
import com.atlassian.plugins.rest.common.multipart.MultipartFormParam;
import com.atlassian.plugins.rest.common.security.AnonymousAllowed;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.Expenditure;
import com.pridedor.folio.model.expense.Expense;
import com.pridedor.folio.model.expense.ExpenseDao;
import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.model.expense.PositionDao;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;
import com.pridedor.folio.web.rest.RestTemplate;
import com.pridedor.folio.web.rest.ResultEntry;
import com.pridedor.folio.web.rest.folio.AbstractFolioResource;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.concurrent.Callable;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("attachments/{folioId}")
@AnonymousAllowed
@Produces({ MediaType.APPLICATION_JSON })
public class AttachmentResource extends AbstractFolioResource {

    // Turns each uploaded stream into a file that the attachment service can read.
    private TemporaryFileRepository temporaryFileRepository;

    private AttachmentService attachmentService;

    private ExpenseDao expenseDao;

    private PositionDao positionDao;

    public AttachmentResource(
            FolioUserService folioUserService,
            FolioService folioService,
            PortfolioService portfolioService,
            DateFormattingService datePickerHelper,
            TemporaryFileRepository temporaryFileRepository,
            AttachmentService attachmentService, ExpenseDao expenseDao, PositionDao positionDao) {
        super(folioUserService, folioService, portfolioService, datePickerHelper);
        this.temporaryFileRepository = temporaryFileRepository;
        this.attachmentService = attachmentService;
        this.expenseDao = expenseDao;
        this.positionDao = positionDao;
    }

    @GET
    @Path("/expense/{expenseId}")
    @Consumes({ MediaType.APPLICATION_JSON })
    public Response getExpenseAttachments(@PathParam("folioId") Long folioId,
            @PathParam("expenseId") Long expenseId) {
        Folio folio = getFolio(folioId);
        // Expenses are loaded by id alone, without the folio, unlike positions.
        final Expense expense = getExpense(expenseId);
        ServiceOutcome<AttachmentListEntry> outcome = attachmentService.getAttachments(getUser(), folio, expense);
        return createResponse(outcome);
    }

    @GET
    @Path("/position/{positionId}")
    @Consumes({ MediaType.APPLICATION_JSON })
    public Response getPositionAttachments(@PathParam("folioId") Long folioId,
            @PathParam("positionId") Long positionId) {
        Folio folio = getFolio(folioId);
        // Positions are looked up within the folio, so the folio must be loaded first.
        final Position position = getPosition(folio, positionId);
        ServiceOutcome<AttachmentListEntry> outcome = attachmentService.getAttachments(getUser(), folio, position);
        return createResponse(outcome);
    }

    @POST
    @Path("/expense/{expenseId}")
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    @Produces({ MediaType.TEXT_HTML })
    @MultipartConfigClass(AttachmentMultipartConfig.class)
    public Response addAttachmentsToExpense(
            @PathParam("folioId") final Long folioId,
            @PathParam("expenseId") final Long expenseId,
            @MultipartFormParam("file") final Collection<FilePart> fileParts,
            @MultipartFormParam("encodedComment") final FilePart comment) {
        // The upload work is deferred into a Callable handed to multipartResponse; call returns
        // either the created attachment list or an error result, and may throw.
        return multipartResponse(new Callable<RestTemplate>() {
            public RestTemplate call() throws Exception {
                // The expense lookup and the comment decoding happen inside call, after
                // multipartResponse has been entered, not before it.
                return addAttachments(folioId, fileParts,
                        getExpense(expenseId),
                        decode(comment.getValue()));
            }
        });
    }

    @POST
    @Path("/position/{positionId}")
    @Consumes({ MediaType.MULTIPART_FORM_DATA })
    @Produces({ MediaType.TEXT_HTML })
    @MultipartConfigClass(AttachmentMultipartConfig.class)
    public Response addAttachmentsToPosition(
            @PathParam("folioId") final Long folioId,
            @PathParam("positionId") final Long positionId,
            @MultipartFormParam("file") final Collection<FilePart> fileParts,
            @MultipartFormParam("encodedComment") final FilePart comment) {
        return multipartResponse(new Callable<RestTemplate>() {
            public RestTemplate call() throws Exception {
            	// The folio is loaded here to resolve the position, and loaded again by id inside
            	// addAttachments.
            	Folio folio = getFolio(folioId);
                return addAttachments(folioId, fileParts,
                        getPosition(folio, positionId),
                        decode(comment.getValue()));
            }
        });
    }

    @DELETE
    @Path("/attachment/{attachmentId}")
    @Consumes({ MediaType.APPLICATION_JSON })
    public Response deleteAttachment(@PathParam("folioId") Long folioId, @PathParam("attachmentId") Long attachmentId) {
        Folio folio = getFolio(folioId);
        // No expense or position is named here, only the folio and the attachment id.
        return createResponse(attachmentService.deleteAttachment(getUser(), folio, attachmentId));
    }

    private Expense getExpense(Long expenseId) {
        return expenseDao.load(expenseId);
    }
    
    private Position getPosition(Folio folio, Long positionId) {
    	return positionDao.load(folio, positionId);
    }

    // Both upload endpoints reach the service through this method, which reloads the folio by id
    // before attaching.
    private RestTemplate addAttachments(Long folioId, Collection<FilePart> fileParts, Expenditure expenditure, String comment) throws AttachmentException, IOException {
        Folio folio = getFolio(folioId);
        return attachFiles(fileParts, folio, expenditure, comment);
    }

    // Attaches files one by one in request order and stops at the first invalid outcome, returning
    // its errors. This method does not undo attachments created before that point. With no file
    // parts it returns an empty list.
    private RestTemplate attachFiles(Collection<FilePart> fileParts, Folio folio, Expenditure expenditure, String comment)
            throws AttachmentException, IOException {
        AttachmentListEntry attachments = new AttachmentListEntry();
        for (FilePart filePart : fileParts) {
            // Each part's stream is copied to a temporary file first, and the service receives
            // that file together with the part's name and content type.
            File uploadedFile = temporaryFileRepository.createTemporaryFileFrom(filePart.getInputStream());
                ServiceOutcome<AttachmentEntry> createAttachmentOutcome = attachmentService.createAttachment(getUser(), folio, expenditure, uploadedFile, filePart.getName(),
                        filePart.getContentType(), comment);
                if (!createAttachmentOutcome.isValid()) {
                    // Returns the error result in place of the list, so the client sees only the
                    // errors and not the entries already added.
                    return ResultEntry.errors(createAttachmentOutcome.getErrorCollection());
                }
                attachments.addAttachment(createAttachmentOutcome.getReturnedValue());
        }
        return attachments;
    }

    // URL-decodes the comment as UTF-8; for example 'Taxi%20fare+2' becomes 'Taxi fare 2'.
    // UnsupportedEncodingException cannot occur for UTF-8, which every JVM supports, and is
    // rethrown unchecked.
    private String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }
}
