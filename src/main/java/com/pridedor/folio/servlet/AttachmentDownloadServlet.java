/*
 * Streams a stored attachment file to a logged-in user on GET, the only method overridden. doGet
 * sends anonymous requests to login and reads the attachment id from the path info. It fetches the
 * attachment through AttachmentService for that user and resolves its file through
 * AttachmentRepository. It then sets content type and length and copies the file into the
 * response. An invalid outcome, a missing attachment or any other exception leads to a redirect to
 * the errorRedirectUrl init parameter.
 */
package com.pridedor.folio.servlet;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.util.IOUtil;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.pridedor.folio.model.attachment.Attachment;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.ErrorCollectionUtils;
import com.pridedor.folio.service.api.AttachmentRepository;
import com.pridedor.folio.service.api.AttachmentService;
import com.pridedor.folio.service.api.AttachmentUrlResolver;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.attachments.AttachmentNotFoundException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves the contents of stored attachment files.
 */
public class AttachmentDownloadServlet extends HttpServlet
{
    private static final Logger logger = LoggerFactory.getLogger(AttachmentDownloadServlet.class);

    private final LoginUriProvider loginUriProvider;
    private final AttachmentService attachmentService;
    private final AttachmentRepository attachmentRepository;
    private final AttachmentUrlResolver attachmentUrlResolver;
    private final FolioUserService folioUserService;

    // Set from the errorRedirectUrl servlet init parameter
    private String errorRedirectUrl;

    public AttachmentDownloadServlet(FolioUserService folioUserService,
                                     LoginUriProvider loginUriProvider,
                                     AttachmentService attachmentService,
                                     AttachmentRepository attachmentRepository,
                                     AttachmentUrlResolver attachmentUrlResolver)
    {
        this.folioUserService = folioUserService;
        this.loginUriProvider = loginUriProvider;
        this.attachmentService = attachmentService;
        this.attachmentRepository = attachmentRepository;
        this.attachmentUrlResolver = attachmentUrlResolver;
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException
    {
        // Read once at servlet init and shared by every request's error redirects.
        errorRedirectUrl = servletConfig.getInitParameter("errorRedirectUrl");
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        FolioUser loggedInUser = folioUserService.getLoggedInUser();
        // Anonymous requests never reach the attachment lookup; they go to login with this URL as
        // the return target.
        if (loggedInUser == null)
        {
            redirectToLogin(request, response);
            return;
        }

        try
        {
            String pathInfo = request.getPathInfo();
            // Parsing and lookup sit inside the try, so anything the resolver or services throw
            // ends in the error redirect.
            Long attachmentId = attachmentUrlResolver.parseAttachmentIdFromPathInformation(pathInfo);

            ServiceOutcome<Attachment> outcome = attachmentService.getAttachment(loggedInUser, attachmentId);
            if (!outcome.isValid())
            {
                // Logs the outcome's first error message, or null when the collection has none,
                // then redirects.
                logger.error(ErrorCollectionUtils.getFirstErrorMessage(outcome.getErrorCollection()).getOrNull());
                response.sendRedirect(errorRedirectUrl);
            }
            else
            {
                File attachmentFile = attachmentRepository.getAttachmentFile(outcome.getReturnedValue());

                // Headers are set before any body is written, because the response commits once
                // content is flushed.
                setResponseHeaders(response, attachmentFile, outcome.getReturnedValue().getMimeType());
                writeResponseContent(response, getAttachmentInputStream(attachmentFile));
            }
        }
        catch (AttachmentNotFoundException e)
        {
            logger.warn("Attachment not found: " + e.getMessage());
            response.sendRedirect(errorRedirectUrl);
        }
        catch (UndeclaredThrowableException e)
        {
            // A not-found cause nested inside the wrapped throwable is logged as a warning, and
            // any other wrapped failure as an error with its stack trace; both end in the same
            // redirect.
            if (e.getUndeclaredThrowable().getCause() instanceof AttachmentNotFoundException)
            {
                logger.warn("Attachment not found: " + e.getCause().getMessage());
            }
            else
            {
                logger.error("Could not display attachment.", e);
            }
            response.sendRedirect(errorRedirectUrl);
        }
        catch (Exception e)
        {
            // Any other failure, including one thrown while streaming, is logged with its stack
            // trace before redirecting.
            logger.error("Could not display attachment.", e);
            response.sendRedirect(errorRedirectUrl);
        }
    }


    /*
        Opens the attachment file for reading; overridable by subclasses
     */
    protected InputStream getAttachmentInputStream(File attachmentFile) throws FileNotFoundException
    {
        // The stream returned here is closed by writeResponseContent's finally block, so callers
        // do not close it.
        return new FileInputStream(attachmentFile);
    }

    private void setResponseHeaders(HttpServletResponse response, File file, String mimeType) throws IOException
    {
        setFileDownloadHeaders(response, file.length(),  mimeType);
    }

    private void setFileDownloadHeaders(HttpServletResponse httpServletResponse, long fileSize, String contentType) throws IOException
    {
        httpServletResponse.setContentType(contentType);
        // The file length is narrowed to int and is exact only up to Integer.MAX_VALUE bytes.
        httpServletResponse.setContentLength((int) fileSize);
    }

    private void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
    }

    private boolean writeResponseContent(final HttpServletResponse httpServletResponse, final InputStream instream) throws IOException
    {
        // Reports whether at least one byte was copied, so an empty file returns false.
        boolean bytesWritten = false;
        final OutputStream out = httpServletResponse.getOutputStream();
        final byte[] buffer = new byte[4096];

        try
        {
            int bytesRead;
            // Copies in 4096-byte chunks until read returns -1. Only bytesRead bytes of each chunk
            // are written, since a read may fill the buffer only partly.
            while ((bytesRead = instream.read(buffer)) != -1)
            {
                out.write(buffer, 0, bytesRead);
                bytesWritten = true;
            }
        }
        finally
        {
            // Both streams are closed even when a read or write throws, which releases the file
            // handle and ends the response body.
            IOUtil.shutdownStream(instream);
            IOUtil.shutdownStream(out);
        }

        return bytesWritten;
    }
}
