/*
 * Spring service that returns the request that JIRA's ExecutingHttpRequest holds as currently
 * executing.
 */
package com.pridedor.folio.web.client;

import com.atlassian.jira.web.ExecutingHttpRequest;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service
public class HttpServletRequestProviderImpl implements HttpServletRequestProvider {
  
  @Override
  public HttpServletRequest getHttpRequest() {
    return ExecutingHttpRequest.get();
  }
}
