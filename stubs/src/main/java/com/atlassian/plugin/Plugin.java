// Stand-in for the plug-in framework's Plugin: an installed plug-in, its key and its resources.
package com.atlassian.plugin;

import java.io.InputStream;

public interface Plugin
{
    String getKey();

    InputStream getResourceAsStream(String name);
}
