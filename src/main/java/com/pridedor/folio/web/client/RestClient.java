/*
 * Declares calls to remote REST endpoints, each returning a ServiceOutcome. They either read data
 * from a URI at the given paths with query parameters, or post JSON produced by a builder. The
 * constants give the shared connect and read timeout values and a retry count.
 */
package com.pridedor.folio.web.client;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.service.sample.builder.AbstractJsonBuilder;

import javax.ws.rs.core.MultivaluedMap;

public interface RestClient {
  
  int CONNECT_TIMEOUT = 10000;
  
  int READ_TIMEOUT = 30000;
  
  int MAX_RETRIES = 2;
  
  /**
   * With copyCookies the current request's cookies are forwarded; the overloads below add the
   * list-of-maps reading and explicit user credentials.
   */
  ServiceOutcome<Object> call(String dataUri, String[] paths, MultivaluedMap queryParams, boolean copyCookies);
  
  ServiceOutcome<Object> call(String dataUri, String[] paths, MultivaluedMap queryParams, boolean copyCookies, boolean isListOfMap);
  
  ServiceOutcome<Object> call(String dataUri, String[] paths, MultivaluedMap queryParams, String username, String password, boolean copyCookies, boolean isListOfMap);
  
  /**
   * The postTo overloads send the builder's JSON; the shorter forms leave out the query parameters
   * and then the paths.
   */
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample, String[] paths, MultivaluedMap queryParams);
  
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample, String[] paths);
  
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample);
  
}
