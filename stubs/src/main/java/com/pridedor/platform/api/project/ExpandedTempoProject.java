// Replacement for the platform add-on's ExpandedTempoProject: a project of the host with its components and versions.
package com.pridedor.platform.api.project;

import java.util.List;

public interface ExpandedTempoProject extends TempoProject
{
    List<TempoProjectComponent> getComponents();

    List<TempoProjectVersion> getVersions();
}
