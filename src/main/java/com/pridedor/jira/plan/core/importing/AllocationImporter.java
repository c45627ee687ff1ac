/*
 * Turns an uploaded CSV into planner allocations for one team scope. doImport validates the
 * mapping and text, lets the inherited importCSV produce the rows, and passes each row to
 * importAllocation. importAllocation skips reflected or recurring rows, builds an Allocation with
 * defaults filled in, and creates it through the allocation service. For user assignees it also
 * adds the user to the team if they have never been a member. Every row's outcome (imported,
 * skipped or rejected) is recorded on one shared ImportStatsEntry, so a failing row does not stop
 * the others.
 */
package com.pridedor.jira.plan.core.importing;

import com.atlassian.jira.bc.EntityNotFoundException;
import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.bc.project.component.ProjectComponentManager;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.ProjectManager;
import com.atlassian.jira.project.version.VersionManager;
import com.atlassian.jira.util.ErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.web.rest.folio.ImportRow;
import com.pridedor.folio.web.rest.folio.imports.CSVImportMappedEntry;
import com.pridedor.folio.web.rest.folio.imports.FieldEntry;
import com.pridedor.folio.web.rest.folio.imports.ImportStatsEntry;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AllocationService;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.platform.api.i18n.I18nResources;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;
import com.pridedor.team.api.TeamManager;
import com.pridedor.team.api.TeamService;
import com.pridedor.team.api.member.TeamMember;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class AllocationImporter extends AbstractPlannerImporter
{
    private final Logger log = Logger.getLogger( getClass() );

    @Autowired
    private AllocationService allocationService;

    @Autowired
    private I18nResources i18nResources;

    @Autowired
    private TeamManager teamManager;

    @Autowired
    private TeamService teamService;

    @Autowired
    private UserRepository userRepository;

    @Autowired
    protected IssueManager issueManager;

    @Autowired
    protected VersionManager versionManager;

    @Autowired
    protected ProjectComponentManager projectComponentManager;

    @Autowired
    protected ProjectManager projectManager;

    @Override
    protected ImportRow createImportRow( int lineIndex ) {
        // Row numbers start at one, so line index 0 becomes row 1.
        return new AllocationImportRow( lineIndex + 1 );
    }

    @Override
    public ServiceOutcome<ImportStatsEntry> doImport( TempoUser user, Long scopeId, CSVImportMappedEntry csvImportMappedEntry,
            String csv)
    {
        // A validation error returns before any stats object exists or any row is touched.
        ErrorCollection validationResult = validate( csvImportMappedEntry, csv );

        if ( validationResult.hasAnyErrors() ) {
            return ServiceOutcomeImpl.from( validationResult, null );
        }

        ImportStatsEntry importStats = new ImportStatsEntry( csvImportMappedEntry.fileName );

        // If parsing fails, the whole import ends here and no allocation has been created yet.
        ServiceOutcome<List<ImportRow>> importCsvOutcome = importCSV( csv, csvImportMappedEntry, importStats );
        if ( !importCsvOutcome.isValid() ) {
            return ServiceOutcomeImpl.from( importCsvOutcome.getErrorCollection(), null );
        }

        // Rows are handled one at a time, and their failures go into importStats rather than the
        // outcome. The result is therefore ok even when every row is rejected.
        for ( ImportRow importRow : importCsvOutcome.getReturnedValue() ) {
            importAllocation( scopeId, importRow, importStats );
        }

        return ServiceOutcomeImpl.ok( importStats );
    }

    private void importAllocation( Long scopeId, ImportRow importRow, ImportStatsEntry importStats )
    {
        // Rows already flagged invalid get no further handling here.
        if ( !importRow.isValid() ) {
            return;
        }

        try {
            // The cast depends on every row having been made by createImportRow. A
            // ClassCastException would still land in the catch below and reject the row.
            Allocation allocation = getAllocation( ( AllocationImportRow ) importRow, scopeId, importStats );

            // Null means getAllocation has already recorded the row as skipped.
            if ( allocation == null ) {
                return;
            }

            ServiceOutcome<Allocation> allocationServiceOutcome =
                    allocationService.createAllocation( allocation );

            if ( !allocationServiceOutcome.isValid() ) {
                // The service error becomes an exception so the catch below rejects the row with
                // that first message.
                throw new RuntimeException( getFirstError( allocationServiceOutcome ) );
            }

            // This runs only after the allocation has been created. If adding the member fails,
            // the row is reported rejected even though its allocation already exists.
            if ( allocation.getAssigneeType() == AssigneeType.USER ) {
                createMemberIfNotFoundInTeam(allocation);
            }

            importRow.imported( importStats );
        } catch (Exception e) {
            // Any exception from lookup, building, creation or membership rejects only this row,
            // with the exception message as the reason.
            importRow.rejected( importStats, e.getMessage() );

            log.warn( "Plan Import Rejected ", e );
        }
    }

    /**
     * The allocation's scope id is used as the team id. Math.toIntExact throws ArithmeticException
     * for an id outside the int range, and importAllocation turns that into a row rejection.
     */
    private void createMemberIfNotFoundInTeam(Allocation allocation) {

        TempoUser user = userRepository.getUserByKeyEvenWhenUnknown( allocation.getAssigneeKey() );
        int teamId = Math.toIntExact(allocation.getScopeId());
        // The check covers membership at any time, not just now, so a former member is not added
        // again.
        if( !teamManager.isUserInTeamAtSomePoint( user, teamId) ) {
            // The three trailing membership arguments are passed as null.
            ServiceOutcome<TeamMember> outcome =
                    teamService.addTeamMemberWithMembership( user, teamId, null, null, null );
            if(!outcome.isValid()) {
                throw new RuntimeException(i18nResources.getText( "tempo-planning-api.import.failed.to.create.member" ));
            }
        }
    }

    private Allocation getAllocation( AllocationImportRow allocationImportRow, Long scopeId,
            ImportStatsEntry stats )
    {
        // Reflected is tested first, so a row that is both reflected and recurring gets the
        // reflected message.
        if( allocationImportRow.isReflected() ) {
            allocationImportRow.skipped( stats, i18nResources.getText( "tempo-planning-api.import.row.reflected" ) );
        }
        else if( allocationImportRow.isRecurring() ) {
            allocationImportRow.skipped( stats, i18nResources.getText( "tempo-planning-api.import.row.recurring" ) );
        }
        else {
            return buildAllocation( allocationImportRow, scopeId );
        }

        return null;
    }

    private Allocation buildAllocation( AllocationImportRow row, Long scopeId )
    {
        // For a team assignee, the name column is overwritten with the scope id, so scope 42 gives
        // "42". That value is then looked up as a user name in assigneeKey below. An assignee type
        // left blank defaults to USER only inside the builder, so this branch needs an explicit
        // TEAM.
        if( row.getAssigneeType() == AssigneeType.TEAM ) {
            row.setTeamIdOrUserName(String.valueOf( scopeId ) );
        }

        final Allocation.AllocationBuilder builder = new Allocation.AllocationBuilder();

        // Hours become whole seconds, so 7.5 hours gives 27000 and any fractional second is
        // dropped by the cast. The end date is stored one day after the CSV value.
        // buildWithNoValidation leaves all checks to createAllocation.
        return builder.planItemId( getPlanItemId(row) )
                // If planItemType is missing then we assign it ISSUE by default.
                .planItemType( row.getPlanItemType() == null ? PlanItemType.ISSUE : row.getPlanItemType() )
                .scopeId( scopeId )
                .scopeType( ScopeType.TEAM )
                .assigneeKey( userRepository.getUserByNameEvenWhenUnknown( row.getTeamIdOrUserName() ).getKey() )
                // If assignee type is missing then we assign it USER by default.
                .assigneeType( row.getAssigneeType() == null ? AssigneeType.USER : row.getAssigneeType() )
                .description( row.getDescription() )
                .commitment( row.getCommitment() )
                .secondsPerDay( row.getHoursPerDay() != null ? ( long ) ( row.getHoursPerDay() * 3600 ) : null )
                .includeNonWorkingDays( row.isIncludeNonWorkingDays() )
                .startDate( row.getStartTime() )
                .endDate( row.getEndTime() != null ? row.getEndTime().plusDays( 1 ) : null )
                .rule( row.getRule() )
                .reflected( row.isReflected() )
                .recurring( row.isRecurring() )
                .recurrenceEndDate( row.getRecurrenceEndDate() )
                .buildWithNoValidation();
    }

    // Returns an invalid id when the plan item cannot be found, so the row is still imported.
    private long getPlanItemId( AllocationImportRow row ) {

        long planItemId = row.getPlanItemId();
        // Marker id returned whenever the referenced item cannot be found.
        long invalidId = -10;
        // Uses the same ISSUE default as buildAllocation, so the lookup matches the type that gets
        // stored.
        PlanItemType planItemType = row.getPlanItemType() == null ? PlanItemType.ISSUE : row.getPlanItemType();

        switch ( planItemType ) {
            case PROJECT:
                return projectManager.getProjectObj( planItemId ) == null ? invalidId : planItemId;
            case VERSION:
                return versionManager.getVersion( planItemId ) == null ? invalidId : planItemId;
            case SPRINT:
                // Sprint ids are passed through without any existence check.
                return planItemId;
            case COMPONENT:
                try {
                    // find can throw EntityNotFoundException instead of returning null. In that
                    // case the warning is logged and the break falls through to the marker id.
                    return projectComponentManager.find( planItemId ) == null ? invalidId : planItemId;
                } catch ( EntityNotFoundException e ) {
                    log.warn( "ID for Project Component plan not found", e );
                }
                break;
            case ISSUE:
                return issueManager.getIssueObject( planItemId ) == null ? invalidId : planItemId;
        }

        // Reached after a component lookup throws, and for any type that has no case above.
        return invalidId;
    }

    @Override
    public ServiceOutcome<List<FieldEntry>> getAvailableFields( TempoUser user )
    {
        // Each entry pairs a mapping key with its localized column label, in the order listed.
        List<FieldEntry> fields = Lists.newArrayList();
        fields.add( new FieldEntry( "assigneeType", this.i18nResources.getText( "tempo-planning-api.export.planned.for.type" ) ) );
        fields.add( new FieldEntry( "teamIdOrUserName", this.i18nResources.getText( "tempo-planning-api.export.planned.for.key" ) ) );
        fields.add( new FieldEntry( "planItemType", this.i18nResources.getText( "tempo-planning-api.export.plan.item.type" ) ) );
        fields.add( new FieldEntry( "planItemId", this.i18nResources.getText( "tempo-planning-api.export.plan.item.id" ) ) );
        fields.add( new FieldEntry( "description", this.i18nResources.getText( "tempo-planning-api.export.plan.summary" ) ) );
        fields.add( new FieldEntry( "startTime", this.i18nResources.getText( "tempo-planning-api.export.start.date" ) ) );
        fields.add( new FieldEntry( "endTime", this.i18nResources.getText( "tempo-planning-api.export.end.date" ) ) );
        fields.add( new FieldEntry( "commitment", this.i18nResources.getText( "tempo-planning-api.export.commitment" ) ) );
        fields.add( new FieldEntry( "hoursPerDay", this.i18nResources.getText( "tempo-planning-api.export.hours.per.day" ) ) );
        fields.add( new FieldEntry( "includeNonWorkingDays", this.i18nResources.getText( "tempo-planning-api.export.includes.non.working.days" ) ) );
        fields.add( new FieldEntry( "recurring", this.i18nResources.getText( "tempo-planning-api.export.repeated.plan" ) ) );
        fields.add( new FieldEntry( "rule", this.i18nResources.getText( "tempo-planning-api.export.repeat.frequency" ) ) );
        fields.add( new FieldEntry( "recurrenceEndDate", this.i18nResources.getText( "tempo-planning-api.export.repeat.until" ) ) );
        fields.add( new FieldEntry( "reflected", this.i18nResources.getText( "tempo-planning-api.export.reflected.plan" ) ) );

        return ServiceOutcomeImpl.ok( fields );
    }

    private String getFirstError( ServiceOutcome<Allocation> allocationServiceOutcome )
    {
        // Returns an empty string when the outcome carries no errors at all.
        if (!allocationServiceOutcome.getErrorCollection().hasAnyErrors()) {
            return "";
        }

        // General error messages take priority; only if there are none is the first field-keyed
        // error used.
        if ( allocationServiceOutcome.getErrorCollection().getErrorMessages().iterator().hasNext() ) {
            return allocationServiceOutcome.getErrorCollection().getErrorMessages().iterator().next();
        } else {
            return allocationServiceOutcome.getErrorCollection().getErrors().values().iterator().next();
        }
    }
}
