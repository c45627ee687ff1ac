/*
 * Declares a lookup of a project's configuration by its numeric project id.
 */
package com.pridedor.jira.plan.core.ao;

import com.pridedor.core.project.config.api.ProjectConfig;

public interface ProjectConfigServiceWrapper {
    ProjectConfig getProjectConfig(long projectId);
}
