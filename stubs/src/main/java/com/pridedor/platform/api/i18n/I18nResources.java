// Replacement for the platform add-on's I18nResources: the plug-in's translated texts.
package com.pridedor.platform.api.i18n;

import java.util.Locale;

public interface I18nResources
{
    /** The text of the key; the key itself when the plug-in has no such text. */
    String getText(String key);

    /** The text of the key with {0}, {1}, ... replaced by the arguments (MessageFormat). */
    String getText(String key, Object... args);

    Locale getLocale();
}
