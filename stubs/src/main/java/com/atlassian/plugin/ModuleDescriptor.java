// Stand-in for the plug-in framework's ModuleDescriptor: one module of a plug-in and the object it provides.
package com.atlassian.plugin;

public interface ModuleDescriptor<T>
{
    String getKey();

    String getPluginKey();

    T getModule();
}
