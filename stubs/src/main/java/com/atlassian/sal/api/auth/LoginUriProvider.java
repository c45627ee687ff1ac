// Stand-in for SAL's LoginUriProvider: where the host sends a user who must log in.
package com.atlassian.sal.api.auth;

import java.net.URI;

public interface LoginUriProvider
{
    URI getLoginUri(URI returnUri);
}
