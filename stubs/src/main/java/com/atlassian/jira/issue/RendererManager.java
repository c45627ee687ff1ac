// Stand-in for Jira's RendererManager: renders field text to HTML with a named renderer.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;

public interface RendererManager
{
    String getRenderedContent(String rendererType, String value, IssueRenderContext renderContext);
}
