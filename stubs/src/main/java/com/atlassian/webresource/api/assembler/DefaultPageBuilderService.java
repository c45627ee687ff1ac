// Stand-in for the web resource manager's PageBuilderService: records the web resource keys each request's page requires.
package com.atlassian.webresource.api.assembler;

import java.util.LinkedHashSet;
import java.util.Set;

public class DefaultPageBuilderService implements PageBuilderService, WebResourceAssembler, RequiredResources
{
    /**
     * Per thread, unlike the web resource manager's per-request set.
     */
    private final ThreadLocal<Set<String>> required = ThreadLocal.withInitial(LinkedHashSet::new);

    @Override
    public WebResourceAssembler assembler()
    {
        return this;
    }

    @Override
    public RequiredResources resources()
    {
        return this;
    }

    @Override
    public RequiredResources requireWebResource(String moduleCompleteKey)
    {
        required.get().add(moduleCompleteKey);
        return this;
    }

    /** The keys required on this thread since the last call, which clears them (for the host's page rendering). */
    public Set<String> drainRequired()
    {
        Set<String> keys = new LinkedHashSet<String>(required.get());
        required.get().clear();
        return keys;
    }
}
