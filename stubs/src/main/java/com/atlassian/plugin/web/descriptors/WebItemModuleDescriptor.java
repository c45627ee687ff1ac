// Stand-in for the plug-in framework's WebItemModuleDescriptor: a link a plug-in adds to a section of the host's pages.
package com.atlassian.plugin.web.descriptors;

import com.atlassian.plugin.ModuleDescriptor;

public interface WebItemModuleDescriptor extends ModuleDescriptor<Void>
{
    String getSection();
}
