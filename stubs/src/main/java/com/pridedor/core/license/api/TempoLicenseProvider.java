// Replacement for the core add-on's licence provider module: tells whether its plug-in's licence is valid.
package com.pridedor.core.license.api;

public interface TempoLicenseProvider
{
    boolean isLicenseValid();
}
