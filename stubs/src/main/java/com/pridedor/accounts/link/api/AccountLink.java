// Replacement for the accounts add-on's AccountLink: an account linked to a project.
package com.pridedor.accounts.link.api;

public interface AccountLink
{
    Integer getId();
}
