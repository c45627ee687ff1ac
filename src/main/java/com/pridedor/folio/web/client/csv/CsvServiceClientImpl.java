/*
 * Fetches a URL's body as a string, asking for JSON through a new Jersey client on every call. The
 * timeouts are short, and client handler failures are retried by recursion.
 */
package com.pridedor.folio.web.client.csv;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.pridedor.folio.web.client.RemoteConnectionException;

import javax.ws.rs.core.MediaType;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CsvServiceClientImpl implements CsvServiceClient {

  /**
   * Timeout values passed to Jersey's client setters, far lower than the RestClient constants.
   */
  private static final int CONNECT_TIMEOUT = 1000;
  private static final int READ_TIMEOUT = 500;
  private static final Logger LOGGER = Logger.getLogger(CsvServiceClient.class);

  @Override
  public String call(String dataUri, int retryCount) {
    try {
      // Create a Jersey Client and set timeouts
      Client client = Client.create(new DefaultClientConfig());
      client.setConnectTimeout(CONNECT_TIMEOUT);
      client.setReadTimeout(READ_TIMEOUT);

      // Build resource and perform call
      WebResource webResource = client.resource(dataUri);
      return webResource.accept(MediaType.APPLICATION_JSON).get(String.class);
    } catch (ClientHandlerException ex) {
      if (retryCount > 0) {
        LOGGER.warn("*** Failed to call " + dataUri + " ... retrying!");
        // Each retry decrements the count, so retryCount 2 allows up to three attempts. Once it
        // reaches zero, the failure is wrapped with the URI as its message.
        return call(dataUri, --retryCount);
      }
      throw new RemoteConnectionException(dataUri, ex);
    }
  }
}
