/*
 * Answers project configuration requests by passing the project id straight to
 * ProjectConfigService and returning its result unchanged.
 */
package com.pridedor.jira.plan.core.impl;

import com.pridedor.core.project.config.api.ProjectConfig;
import com.pridedor.core.project.config.api.ProjectConfigService;
import com.pridedor.jira.plan.core.ao.ProjectConfigServiceWrapper;

public class ProjectConfigServiceWrapperImpl implements ProjectConfigServiceWrapper {

    /**
     * This is the only dependency, and it supplies every configuration this wrapper returns.
     */
    private final ProjectConfigService projectConfigService;

    public ProjectConfigServiceWrapperImpl(ProjectConfigService projectConfigService) {
        this.projectConfigService = projectConfigService;
    }

    @Override
    public ProjectConfig getProjectConfig(long projectId) {
        return projectConfigService.getProjectConfig(projectId);
    }
}
