/*
 * Answers project configuration requests without any lookup. Each call builds a new object that
 * holds only the given project id and has no project color.
 */
package com.pridedor.jira.plan.core.impl;

import com.pridedor.core.project.config.api.ProjectConfig;
import com.pridedor.jira.plan.core.ao.ProjectConfigServiceWrapper;

import org.springframework.stereotype.Component;

@Component
public class ProjectConfigServiceWrapperCloudImpl implements ProjectConfigServiceWrapper {

    @Override
    public ProjectConfig getProjectConfig(long projectId) {
        return new CloudProjectConfig(projectId);
    }

    /**
     * This is a non-static inner class, so each instance also holds a reference to its enclosing
     * wrapper.
     */
    private class CloudProjectConfig implements ProjectConfig {

        private long projectId;

        public CloudProjectConfig(long projectId) {
            this.projectId = projectId;
        }

        @Override
        public String getProjectColor() {
            // No color is ever stored here, so callers always receive null.
            return null;
        }

        public long getProjectId() {
            return projectId;
        }

    }
}
