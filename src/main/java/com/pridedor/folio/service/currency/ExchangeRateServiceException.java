/*
 * Unchecked exception that carries only a message about an exchange-rate failure.
 */
package com.pridedor.folio.service.currency;

public class ExchangeRateServiceException extends RuntimeException {
    public ExchangeRateServiceException(String message) {
        super(message);
    }
}
