/*
 * Base servlet for file downloads that holds the user, folio and portfolio services for subclasses
 * and reads the errorRedirectUrl init parameter. GET requests are passed to doPost, so a subclass
 * implements doPost once to serve both methods. The helpers set content type and length, and send
 * anonymous users to the login page.
 */
package com.pridedor.folio.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.pridedor.folio.service.api.FolioService;
import com.pridedor.folio.service.api.FolioUserService;
import com.pridedor.folio.service.api.PortfolioService;

import java.io.IOException;
import java.net.URI;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for servlets that provide file downloads.
 */
public class AbstractExportServlet extends HttpServlet
{

    protected final FolioUserService folioUserService;
    private final LoginUriProvider loginUriProvider;
    protected final FolioService folioService;
    protected final PortfolioService portfolioService;

    // Set from the errorRedirectUrl servlet init parameter
    protected String errorRedirectUrl;


    public AbstractExportServlet(FolioUserService folioUserService, LoginUriProvider loginUriProvider, FolioService folioService, PortfolioService portfolioService)
    {
        this.folioUserService = folioUserService;
        this.loginUriProvider = loginUriProvider;
        this.folioService = folioService;
        this.portfolioService = portfolioService;
    }

    @Override
    public void init(ServletConfig servletConfig) throws ServletException
    {
        errorRedirectUrl = servletConfig.getInitParameter("errorRedirectUrl");
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // Without a doPost override, HttpServlet's default rejects the request as an unsupported
        // method.
        doPost(req, resp);
    }

    protected void setFileDownloadHeaders(HttpServletResponse httpServletResponse, long fileSize, String contentType) throws IOException {
        httpServletResponse.setContentType(contentType);
        // The size is narrowed to int, so the declared length is exact only for sizes up to
        // Integer.MAX_VALUE.
        httpServletResponse.setContentLength((int) fileSize);
    }

    protected void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        // The request URL, which excludes the query string, is passed as the return URI for the
        // login page.
        resp.sendRedirect(loginUriProvider.getLoginUri(URI.create(req.getRequestURL().toString())).toASCIIString());
    }
}
