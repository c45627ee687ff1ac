// Replacement for the platform add-on's TempoProjectVersion: a version of a host project.
package com.pridedor.platform.api.project;

public interface TempoProjectVersion
{
    Long getId();

    Long getProjectId();

    String getName();

    String getDescription();
}
