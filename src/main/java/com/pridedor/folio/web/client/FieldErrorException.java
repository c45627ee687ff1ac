/*
 * Unchecked exception that carries a message key and a field id; no message text is passed up, so
 * both are read through the getters.
 */
package com.pridedor.folio.web.client;

public class FieldErrorException extends RuntimeException {
  
  private String msgKey;
  
  private String fieldId;
  
  public FieldErrorException(String msgKey, String fieldId) {
    this.msgKey = msgKey;
    this.fieldId = fieldId;
  }
  
  public String getMessageKey() {
    return this.msgKey;
  }
  
  public String getFieldId() {
    return this.fieldId;
  }
}
