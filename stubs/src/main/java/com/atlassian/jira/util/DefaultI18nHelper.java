// Stand-in for Jira's I18nHelper implementation: the texts of every *.properties under i18n/ on the class path.
package com.atlassian.jira.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Base files ({@code i18n/name.properties}) first, then the locale's ({@code name_de.properties},
 * {@code name_de_DE.properties}) over them. A missing key answers the key itself; arguments fill {0}, {1}, ...
 */
public class DefaultI18nHelper implements I18nHelper
{
    private final Locale locale;
    private final Properties texts = new Properties();

    public DefaultI18nHelper(Locale locale)
    {
        this.locale = locale;
        // Only properties files directly under i18n/ on the class path are read, unlike Jira,
        // which also gathers the i18n resources each plugin declares.
        List<String> resources = listResources();
        load(resources, "");
        load(resources, "_" + locale.getLanguage());
        if (!locale.getCountry().isEmpty())
        {
            load(resources, "_" + locale.getLanguage() + "_" + locale.getCountry());
        }
    }

    @Override
    public Locale getLocale()
    {
        return locale;
    }

    @Override
    public String getText(String key)
    {
        return key == null ? null : texts.getProperty(key, key);
    }

    @Override
    public String getText(String key, Object... args)
    {
        String text = key == null ? null : texts.getProperty(key);
        if (text == null)
        {
            return key;
        }
        return args == null || args.length == 0 ? text : new MessageFormat(text, locale).format(args);
    }

    private void load(List<String> resources, String suffix)
    {
        for (String resource : resources)
        {
            String base = resource.substring(0, resource.length() - ".properties".length());
            boolean matches = suffix.isEmpty() ? !base.matches(".*_[a-z]{2}(_[A-Z]{2})?$") : base.endsWith(suffix);
            if (matches)
            {
                try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource);
                     Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
                {
                    texts.load(reader);
                }
                catch (IOException | NullPointerException e)
                {
                    throw new IllegalStateException("Cannot read " + resource, e);
                }
            }
        }
    }

    /** The *.properties resources directly under i18n/, from folders and jars of the class path. */
    private static List<String> listResources()
    {
        List<String> resources = new ArrayList<String>();
        try
        {
            Enumeration<URL> roots = DefaultI18nHelper.class.getClassLoader().getResources("i18n");
            while (roots.hasMoreElements())
            {
                URL root = roots.nextElement();
                if ("file".equals(root.getProtocol()))
                {
                    String[] names = new File(root.toURI()).list();
                    for (String name : names == null ? new String[0] : names)
                    {
                        if (name.endsWith(".properties"))
                        {
                            resources.add("i18n/" + name);
                        }
                    }
                }
                else if ("jar".equals(root.getProtocol()))
                {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile())
                    {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
                        {
                            String name = entries.nextElement().getName();
                            if (name.startsWith("i18n/") && name.endsWith(".properties") && name.indexOf('/', 5) < 0)
                            {
                                resources.add(name);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Cannot list the i18n resources", e);
        }
        Collections.sort(resources);
        return resources;
    }
}
