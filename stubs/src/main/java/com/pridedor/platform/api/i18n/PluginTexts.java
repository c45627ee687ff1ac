// Replacement for the platform add-on's i18n: every *.properties file in the class path folder i18n/, read once.
package com.pridedor.platform.api.i18n;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.log4j.Logger;

/**
 * A file named like {@code name_de.properties} or {@code name_de_CH.properties} holds the texts of that locale;
 * the others hold the default texts.
 */
public final class PluginTexts
{
    private static final Logger log = Logger.getLogger(PluginTexts.class);
    private static final String FOLDER = "i18n/";

    private final Map<String, Properties> textsByLocale = new HashMap<String, Properties>();

    public PluginTexts()
    {
        try
        {
            ClassLoader loader = PluginTexts.class.getClassLoader();
            Enumeration<URL> folders = loader.getResources(FOLDER);
            while (folders.hasMoreElements())
            {
                URL folder = folders.nextElement();
                if ("jar".equals(folder.getProtocol()))
                {
                    JarFile jar = ((JarURLConnection) folder.openConnection()).getJarFile();
                    for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
                    {
                        String name = entries.nextElement().getName();
                        if (name.startsWith(FOLDER) && name.endsWith(".properties"))
                        {
                            read(name.substring(FOLDER.length()), loader.getResource(name));
                        }
                    }
                }
                else if ("file".equals(folder.getProtocol()))
                {
                    readFolder(new File(URLDecoder.decode(folder.getPath(), "UTF-8")), "");
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read the plug-in's i18n texts", e);
        }
    }

    private void readFolder(File folder, String prefix) throws IOException
    {
        File[] files = folder.listFiles();
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                readFolder(file, prefix + file.getName() + "/");
            }
            else if (file.getName().endsWith(".properties"))
            {
                read(prefix + file.getName(), file.toURI().toURL());
            }
        }
    }

    private void read(String fileName, URL url) throws IOException
    {
        String baseName = fileName.substring(fileName.lastIndexOf('/') + 1, fileName.length() - ".properties".length());
        String locale = "";
        String[] parts = baseName.split("_");
        if (parts.length >= 2 && parts[1].matches("[a-z]{2,3}"))
        {
            locale = baseName.substring(baseName.indexOf('_') + 1);
        }
        Properties texts = textsByLocale.get(locale);
        if (texts == null)
        {
            texts = new Properties();
            textsByLocale.put(locale, texts);
        }
        try (InputStream in = url.openStream())
        {
            texts.load(in);
        }
        log.debug("Read i18n texts " + fileName);
    }

    /** The text for the locale (language and country, then language, then default), or null. */
    public String find(String key, Locale locale)
    {
        if (key == null)
        {
            return null;
        }
        String[] candidates = { locale == null ? null : locale.toString(), locale == null ? null : locale.getLanguage(), "" };
        for (String candidate : candidates)
        {
            Properties texts = candidate == null ? null : textsByLocale.get(candidate);
            if (texts != null && texts.getProperty(key) != null)
            {
                return texts.getProperty(key);
            }
        }
        return null;
    }
}
