// Replacement for the core add-on's licence server client: no licence server is reachable, so no product is licensed.
package com.pridedor.core.license.api;

/** Always unlicensed; no setting changes that. */
public final class UnlicensedLicenseService implements LicenseService
{
    @Override
    public boolean isFolioLicensed()
    {
        return false;
    }

    @Override
    public boolean isPlannerLicensed()
    {
        return false;
    }

    @Override
    public boolean isTimesheetsLicensed()
    {
        return false;
    }

    @Override
    public boolean isPluginLicensed(String pluginKey)
    {
        return false;
    }
}
