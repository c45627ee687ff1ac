// Replacement for the core add-on's LicenseService: the answers of the licence server about the Tempo products.
package com.pridedor.core.license.api;

/** The host's own is {@link UnlicensedLicenseService}; tests hand the host theirs. */
public interface LicenseService
{
    boolean isFolioLicensed();

    boolean isPlannerLicensed();

    boolean isTimesheetsLicensed();

    boolean isPluginLicensed(String pluginKey);
}
