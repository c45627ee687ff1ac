/*
 * Hands the servlet request stored in its one field to code that asks for it through the provider
 * interface.
 */
package com.pridedor.finance.service.http;

import com.pridedor.folio.web.client.HttpServletRequestProvider;

import javax.servlet.http.HttpServletRequest;

public class SpringHttpServletRequestProvider implements HttpServletRequestProvider {
    private HttpServletRequest request;

    @Override
    public HttpServletRequest getHttpRequest() {
        return request;
    }
}
