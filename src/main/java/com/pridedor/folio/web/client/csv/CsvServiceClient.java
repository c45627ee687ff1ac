/*
 * Declares fetching text from a URL with a given number of retries.
 */
package com.pridedor.folio.web.client.csv;

public interface CsvServiceClient {
  String call(String url, int retryCount);
}
