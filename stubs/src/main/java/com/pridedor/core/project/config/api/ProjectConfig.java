// Replacement for the core add-on's ProjectConfig: Tempo's settings of one project.
package com.pridedor.core.project.config.api;

public interface ProjectConfig
{
    /** A CSS colour such as "#3b7fc4", or null when the project has none. */
    String getProjectColor();
}
