// Replacement for the platform add-on's UrlService: the host's base URL.
package com.pridedor.platform.api.service;

public interface UrlService
{
    String getBaseUrl();
}
