// Stand-in for the web resource manager's WebResourceAssembler: collects a page's resources.
package com.atlassian.webresource.api.assembler;

public interface WebResourceAssembler
{
    RequiredResources resources();
}
