package com.pridedor.folio.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The i18n key naming an entity or one of its fields in the history of changes.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.TYPE })
public @interface Label {
    // The i18n key; runtime retention lets it be read by reflection when changes are recorded.
    String value();
}
