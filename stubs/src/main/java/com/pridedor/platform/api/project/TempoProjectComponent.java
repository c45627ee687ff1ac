// Replacement for the platform add-on's TempoProjectComponent: a component of a host project.
package com.pridedor.platform.api.project;

public interface TempoProjectComponent
{
    Long getId();

    Long getProjectId();

    String getName();

    String getDescription();
}
