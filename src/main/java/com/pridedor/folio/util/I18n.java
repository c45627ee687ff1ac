/*
 * Looks up localized text by message key; the overloads take one to five substitution values. It
 * extends the platform's I18nResources.
 */
package com.pridedor.folio.util;

import com.pridedor.platform.api.i18n.I18nResources;

public interface I18n extends I18nResources {

    String getText(final String key);

    String getText(String key, Object value1);

    String getText(String key, Object value1, Object value2);

    String getText(String key, Object value1, Object value2, Object value3);

    String getText(String key, Object value1, Object value2, Object value3, Object value4);

    String getText(String key, Object value1, Object value2, Object value3, Object value4, Object value5);

}
