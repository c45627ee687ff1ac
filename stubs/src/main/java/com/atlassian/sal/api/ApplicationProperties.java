// Stand-in for SAL's ApplicationProperties: the host's base URL.
package com.atlassian.sal.api;

public interface ApplicationProperties
{
    String getBaseUrl();
}
