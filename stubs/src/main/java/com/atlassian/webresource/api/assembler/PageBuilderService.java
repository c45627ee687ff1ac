// Stand-in for the web resource manager's PageBuilderService: the resources the page being built needs.
package com.atlassian.webresource.api.assembler;

public interface PageBuilderService
{
    WebResourceAssembler assembler();
}
