// Replacement for the platform add-on's I18nResources service: the plug-in's texts in a locale.
package com.pridedor.platform.api.i18n;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.pridedor.folio.util.I18n;

import java.text.MessageFormat;
import java.util.Locale;

public class PluginI18n implements I18n
{
    private final PluginTexts texts;
    private final Supplier<Locale> locale;

    public PluginI18n(PluginTexts texts, Locale locale)
    {
        this(texts, Suppliers.ofInstance(locale));
    }

    /** The locale is asked on each call (e.g. the current user's). */
    public PluginI18n(PluginTexts texts, Supplier<Locale> locale)
    {
        this.texts = texts;
        this.locale = locale;
    }

    @Override
    public String getText(String key)
    {
        return getText(key, new Object[0]);
    }

    @Override
    public String getText(String key, Object value1)
    {
        return getText(key, new Object[] { value1 });
    }

    @Override
    public String getText(String key, Object value1, Object value2)
    {
        return getText(key, new Object[] { value1, value2 });
    }

    @Override
    public String getText(String key, Object value1, Object value2, Object value3)
    {
        return getText(key, new Object[] { value1, value2, value3 });
    }

    @Override
    public String getText(String key, Object value1, Object value2, Object value3, Object value4)
    {
        return getText(key, new Object[] { value1, value2, value3, value4 });
    }

    @Override
    public String getText(String key, Object value1, Object value2, Object value3, Object value4, Object value5)
    {
        return getText(key, new Object[] { value1, value2, value3, value4, value5 });
    }

    @Override
    public String getText(String key, Object... args)
    {
        Locale locale = getLocale();
        String pattern = texts.find(key, locale);
        if (pattern == null)
        {
            return key;
        }
        try
        {
            return new MessageFormat(pattern, locale).format(args == null ? new Object[0] : args);
        }
        catch (IllegalArgumentException e)
        {
            return pattern;
        }
    }

    @Override
    public Locale getLocale()
    {
        return locale.get();
    }
}
