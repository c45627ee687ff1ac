/*
 * Abstracts how code obtains the HTTP servlet request being handled.
 */
package com.pridedor.folio.web.client;

import javax.servlet.http.HttpServletRequest;

public interface HttpServletRequestProvider {
  
  HttpServletRequest getHttpRequest();
  
}
