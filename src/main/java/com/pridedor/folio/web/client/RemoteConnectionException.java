/*
 * Unchecked exception that wraps the cause of a failed remote call together with a message.
 */
package com.pridedor.folio.web.client;

public class RemoteConnectionException extends RuntimeException {
  public RemoteConnectionException(String message, Throwable throwable) {
    super(message, throwable);
  }
}
