// Stand-in for Jira's RendererManager: the wiki renderer (headings, lists, paragraphs, *bold*, _italic_, {{monospace}},
// [links]) and, for any other renderer, the plain text renderer (escaped text with line breaks).
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.renderer.IssueRenderContext;

import org.apache.commons.lang3.StringEscapeUtils;

public class DefaultRendererManager implements RendererManager
{
    public static final String WIKI_RENDERER = "atlassian-wiki-renderer";

    @Override
    public String getRenderedContent(String rendererType, String value, IssueRenderContext renderContext)
    {
        if (value == null)
        {
            return "";
        }
        if (!WIKI_RENDERER.equals(rendererType))
        {
            return StringEscapeUtils.escapeHtml4(value).replace("\r\n", "\n").replace("\n", "<br/>");
        }
        // Jira's wiki renderer knows far more: numbered and nested lists, tables, {code} and other
        // macros, and marks such as +underline+ and -strikethrough-; here such markup is only
        // escaped and passed through as text.
        StringBuilder html = new StringBuilder();
        StringBuilder paragraph = new StringBuilder();
        boolean inList = false;
        for (String line : value.replace("\r\n", "\n").split("\n", -1))
        {
            String text = line.trim();
            boolean heading = text.matches("h[1-6]\\. .*");
            boolean item = text.startsWith("* ") || text.startsWith("- ");
            if (text.isEmpty() || heading || item)
            {
                flush(html, paragraph);
            }
            if (inList && !item)
            {
                html.append("</ul>");
                inList = false;
            }
            if (heading)
            {
                html.append("<h").append(text.charAt(1)).append('>').append(inline(text.substring(4)))
                        .append("</h").append(text.charAt(1)).append('>');
            }
            else if (item)
            {
                html.append(inList ? "" : "<ul>").append("<li>").append(inline(text.substring(2))).append("</li>");
                inList = true;
            }
            else if (!text.isEmpty())
            {
                paragraph.append(paragraph.length() > 0 ? "<br/>" : "").append(inline(text));
            }
        }
        flush(html, paragraph);
        if (inList)
        {
            html.append("</ul>");
        }
        return html.toString();
    }

    private static void flush(StringBuilder html, StringBuilder paragraph)
    {
        if (paragraph.length() > 0)
        {
            html.append("<p>").append(paragraph).append("</p>");
            paragraph.setLength(0);
        }
    }

    private static String inline(String text)
    {
        return StringEscapeUtils.escapeHtml4(text)
                .replaceAll("\\[([^\\]|]+)\\|(https?://[^\\]\\s]+)\\]", "<a href=\"$2\">$1</a>")
                .replaceAll("\\[(https?://[^\\]\\s]+)\\]", "<a href=\"$1\">$1</a>")
                .replaceAll("(?<![\\w*])\\*(\\S(?:[^*]*\\S)?)\\*(?![\\w*])", "<b>$1</b>")
                .replaceAll("(?<![\\w_])_(\\S(?:[^_]*\\S)?)_(?![\\w_])", "<em>$1</em>")
                .replaceAll("\\{\\{(.+?)\\}\\}", "<tt>$1</tt>");
    }
}
