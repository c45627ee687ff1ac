/*
 * Lists the input styles a custom field can have.
 */
package com.pridedor.folio.model.customfield;

public enum CustomFieldStyle {
    TEXT, SELECT, DATE, NUMBER, AMOUNT, USER
}
