// Stand-in for the web resource manager's RequiredResources: the web resources a page asks for.
package com.atlassian.webresource.api.assembler;

public interface RequiredResources
{
    RequiredResources requireWebResource(String moduleCompleteKey);
}
