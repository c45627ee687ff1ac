/*
 * Unchecked exception thrown when no usable rate is available for a currency pair.
 */
package com.pridedor.folio.service.currency;

public class InvalidExchangeRateException extends RuntimeException {
    public InvalidExchangeRateException(String message) {
        super(message);
    }
}
