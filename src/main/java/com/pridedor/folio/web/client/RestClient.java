package com.pridedor.folio.web.client;

import com.atlassian.jira.bc.ServiceOutcome;
import com.pridedor.folio.service.sample.builder.AbstractJsonBuilder;

import javax.ws.rs.core.MultivaluedMap;

/**
 * The timeouts are in milliseconds: 10 s to connect and 30 s to read.
 */
public interface RestClient {
  
  int CONNECT_TIMEOUT = 10000;
  
  int READ_TIMEOUT = 30000;
  
  int MAX_RETRIES = 2;
  
  /**
   * Credentials can be cached and reused when the flag is set; the overloads below add retrying
   * and explicit user credentials.
   */
  ServiceOutcome<Object> call(String dataUri, String[] mediaTypes, MultivaluedMap queryParams, boolean useCachedCredentials);
  
  ServiceOutcome<Object> call(String dataUri, String[] mediaTypes, MultivaluedMap queryParams, boolean useCachedCredentials, boolean retryConnection);
  
  ServiceOutcome<Object> call(String dataUri, String[] mediaTypes, MultivaluedMap queryParams, String username, String password, boolean useCachedCredentials, boolean retryConnection);
  
  /**
   * The overloads drop trailing arguments for callers that do not need them.
   */
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample, String[] mediaType, MultivaluedMap queryParams);
  
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample, String[] mediaType);
  
  ServiceOutcome<Object> postTo(String dataUri, AbstractJsonBuilder sample);
  
}
