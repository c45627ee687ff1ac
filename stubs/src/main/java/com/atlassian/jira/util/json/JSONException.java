// Stand-in for Jira's JSONException: malformed JSON or a missing or mistyped value.
package com.atlassian.jira.util.json;

public class JSONException extends Exception
{
    public JSONException(String message)
    {
        super(message);
    }
}
