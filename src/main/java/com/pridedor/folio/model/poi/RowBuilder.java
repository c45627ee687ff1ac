/*
 * Declares a class with no fields or methods.
 */
package com.pridedor.folio.model.poi;

public class RowBuilder {
}
