/*
 * Entry point for planner CSV imports on a team scope. importData resolves the team from the scope
 * id and requires the user to hold plan-manage permission on it. It then hands the CSV to the
 * injected importer. getFileMapping goes through the inherited buildFileMapping, and
 * getAvailableFields reads its fields from the same importer. The permission check and the command
 * both run inside doWithUserWithCheckedPlanPermission, which turns thrown exceptions into
 * server-error outcomes instead of letting them escape.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.pridedor.folio.global.LoggerWrapper;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.FileMapEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.jira.plan.core.api.PlannerImportService;
import com.pridedor.jira.plan.core.util.TeamServiceHelper;
import com.pridedor.pgp.TeamPermissionResolver;
import com.pridedor.pgp.TempoPermission;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.team.api.Team;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlannerImportServiceImpl extends AbstractPlannerImportService implements PlannerImportService
{
    @Resource
    private PlannerImporter allocationImporter;

    @Resource
    private TeamPermissionResolver teamPermissionResolver;

    @Resource
    private TeamServiceHelper teamServiceHelper;

    @Override
    public ServiceOutcome<ImportStatsEntry> importData(final TempoUser user, final Long scopeId,
            final CSVImportMappedEntry csvImportMappedEntry, final String csv)
    {
        // The team is resolved before the permission wrapper runs. If the lookup returns no team,
        // team.getId() throws inside the permission check and the user gets an error outcome.
        return doWithUserWithPlanPermission( user, teamServiceHelper.getTeam(scopeId.toString()).getReturnedValue(), new CommandWithReturn<ServiceOutcome<ImportStatsEntry>>()
        {
            @Override
            public ServiceOutcome<ImportStatsEntry> execute() throws Exception
            {
                // The importer is looked up on each call, so a missing one yields an
                // unsupported-import error rather than a NullPointerException.
                ServiceOutcome<PlannerImporter> plannerDataImporter = getPlannerImporter();
                if( !plannerDataImporter.isValid() ) {
                    return ServiceOutcomeImpl.from( plannerDataImporter.getErrorCollection(), null );
                }
                return plannerDataImporter.getReturnedValue().doImport( user, scopeId, csvImportMappedEntry, csv );
            }
        } );
    }

    @Override
    public ServiceOutcome<FileMapEntry> getFileMapping( TempoUser user, String csv )
    {
        return buildFileMapping( user, csv );
    }

    @Override
    protected ServiceOutcome<List<FieldEntry>> getAvailableFields( TempoUser user )
    {
        ServiceOutcome<PlannerImporter> importerOutcome = getPlannerImporter();
        if( !importerOutcome.isValid() ) {
            return ServiceOutcomeImpl.from( importerOutcome.getErrorCollection(), null );
        }

        return importerOutcome.getReturnedValue().getAvailableFields( user );
    }

    private <T> ServiceOutcome<T> doWithUserWithPlanPermission( final TempoUser user, final Team team,
            CommandWithReturn<ServiceOutcome<T>> command )
    {
        // The permission check is wrapped as a command so its exceptions are handled the same way
        // as the import's.
        return doWithUserWithCheckedPlanPermission( command, new CommandWithReturn<ErrorCollection>()
        {
            @Override
            public ErrorCollection execute() throws Exception
            {
                return assertCanMakePlans( user, team );
            }
        } );
    }

    private <T> ServiceOutcome<T> doWithUserWithCheckedPlanPermission( CommandWithReturn<ServiceOutcome<T>> command,
            CommandWithReturn<ErrorCollection> permissionsCheck )
    {
        // Starting with an empty collection gives the catch a collection to add to, even if
        // execute throws before assigning one.
        ErrorCollection errorCollection = new SimpleErrorCollection();
        try {
            errorCollection = permissionsCheck.execute();
        }
        catch( Exception e ) {
            return handleUncaughtException( errorCollection, e );
        }

        // The command runs only when the permission check returned no errors.
        if( errorCollection.hasAnyErrors() ) {
            return ServiceOutcomeImpl.from( errorCollection, null );
        }

        try {
            return command.execute();
        }
        catch( Exception e ) {
            // The message is appended to the collection the permission check returned, which is
            // empty at this point.
            return handleUncaughtException( errorCollection, e );
        }
    }

    private ErrorCollection assertCanMakePlans( TempoUser user, Team team )
    {
        ErrorCollection errorCollection = new SimpleErrorCollection();

        if( !hasPermissionToManageTeamPlans( user, team ) ) {
            errorCollection.addErrorMessage( i18nResources.getText( "tempo-planning-api.plan.permission.scope.invalid" ) );
        }
        return errorCollection;
    }

    private <T> ServiceOutcome<T> handleUncaughtException( ErrorCollection errorCollection, Exception e )
    {
        Logger logger = LoggerFactory.getLogger( getClass() );
        LoggerWrapper loggerWrapper = LoggerWrapper.with( logger );

        loggerWrapper.exception( e );

        errorCollection.addErrorMessage( e.getMessage(), ErrorCollection.Reason.SERVER_ERROR );

        return ServiceOutcomeImpl.from( errorCollection, null );
    }

    private boolean hasPermissionToManageTeamPlans( TempoUser user, Team team )
    {
        return teamPermissionResolver.hasUserTeamPermission( user, team.getId(), TempoPermission.PLAN_MANAGE );
    }

    private ServiceOutcome<PlannerImporter> getPlannerImporter()
    {
        // A missing injected importer is reported as an unsupported import with a server-error
        // reason.
        if( allocationImporter == null ) {
            ErrorCollection errors = new SimpleErrorCollection();
            errors.addError( i18nResources.getText( "tempo-planning-api.import.fail" ), i18nResources
                    .getText( "tempo-planning-api.import.unsupported" ), ErrorCollection.Reason.SERVER_ERROR );
            return ServiceOutcomeImpl.from( errors, null );
        }

        return ServiceOutcomeImpl.ok( allocationImporter );
    }
}
