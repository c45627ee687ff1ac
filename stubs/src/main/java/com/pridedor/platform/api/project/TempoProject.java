// Replacement for the platform add-on's TempoProject: a project of the host.
package com.pridedor.platform.api.project;

public interface TempoProject
{
    Long getId();

    String getKey();

    String getName();

    String getDescription();
}
