/*
 * Resolves project criteria against the projects returned by getMyProjects. A failed lookup is
 * logged and rethrown as a RuntimeException, and an empty project list stops the search. Otherwise
 * every project is kept when no ids or keys are given, or else those that match an id or a key.
 * The same ids are written into both the all-filtered and the permitted project sets.
 */
package com.pridedor.jira.plan.core.search.translator;

import com.atlassian.jira.bc.ServiceOutcome;
import com.google.common.collect.Sets;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;
import com.pridedor.platform.api.project.ProjectRepository;
import com.pridedor.platform.api.project.TempoProject;

import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchProjectTranslator implements PlanSearchTranslator
{
    private final Logger logger = Logger.getLogger(PlanSearchProjectTranslator.class);
    private ProjectRepository projectRepository;

    @Autowired
    public PlanSearchProjectTranslator(ProjectRepository projectRepository)
    {
        this.projectRepository = projectRepository;
    }

    @Override
    public boolean translate(PlanSearchParams params, TranslatedPlanSearch translatedSearch)
    {
        Set<Long> allFilteredProjects = Sets.newHashSet();
        Set<Long> permittedProjects = Sets.newHashSet();
        // Null arrays become empty sets, so shouldIncludeProject treats "not given" and "empty
        // array" alike.
        Set<Long> projectIds = params.getProjectIds() == null ? Sets.<Long>newHashSet() : Sets.newHashSet(params.getProjectIds());
        Set<String> projectKeys = params.getProjectKeys() == null ? Sets.<String>newHashSet() : Sets.newHashSet(params.getProjectKeys());

        ServiceOutcome<List<TempoProject>> allProjects = projectRepository.getMyProjects();
        if (!allProjects.isValid())
        {
            // All error messages from the outcome are joined with newlines into the exception
            // text.
            RuntimeException e = new RuntimeException("Could not get projects from JIRA. Resulted from following errors: "
                    + StringUtils.join(allProjects.getErrorCollection().getErrorMessages(), "\n"));
            logger.error(e.getMessage());
            throw e;
        }

        // With no visible projects, nothing can match, so the search is stopped.
        if (CollectionUtils.isEmpty(allProjects.get())){
            return false;
        }
        for(TempoProject project : allProjects.get())
        {
            if (shouldIncludeProject(project, projectIds, projectKeys))
            {
                // Both sets receive identical ids here.
                permittedProjects.add(project.getId());
                allFilteredProjects.add(project.getId());
            }
        }

        translatedSearch.setAllFilteredProjectIds(allFilteredProjects);
        translatedSearch.setPermittedProjectIds(permittedProjects);
        return true;
    }

    private static boolean shouldIncludeProject(TempoProject project, Set<Long> projectIds, Set<String> projectKeys)
    {
        // A project matches by id or by key. For example, ids {10} with keys {"B"} keeps project
        // 10 and the project whose key is B. If nothing matches, both sets end up empty, yet
        // translate still returns true.
        if(projectIds.size() == 0 && projectKeys.size() == 0) return true;
        if(projectIds.contains(project.getId())) return true;
        if(projectKeys.contains(project.getKey())) return true;
        return false;
    }

}
