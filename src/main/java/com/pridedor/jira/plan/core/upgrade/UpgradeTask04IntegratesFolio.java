/*
 * Copies plan data left in an older set of ActiveObjects tables into the current storage.
 * performUpgrade first probes the old allocation table, and if it is readable, rebuilds every row
 * as an Allocation through AOAllocationService. The old workflow rows tied to that row are then
 * created as PlanApproval records that point at the new allocation id. Raw SQL goes through
 * DatabaseOperationTemplate on Jira's OfBiz connection, and every table and column name passes
 * through formatSqlField. Failures are logged and skipped row by row, so one bad row does not stop
 * the rest.
 */
package com.pridedor.jira.plan.core.upgrade;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.ofbiz.DefaultOfBizConnectionFactory;
import com.pridedor.core.view.api.DateUtils;
import com.pridedor.folio.util.DBUtils;
import com.pridedor.folio.util.db.DatabaseOperationTemplate;
import com.pridedor.folio.util.db.NoOpResultSetHandler;
import com.pridedor.folio.util.db.ResultSetHandler;
import com.pridedor.jira.plan.core.ao.AOAllocationService;
import com.pridedor.jira.plan.core.ao.PlanApprovalAOService;
import com.pridedor.jira.plan.core.api.Allocation;
import com.pridedor.jira.plan.core.api.AssigneeType;
import com.pridedor.jira.plan.core.api.PlanItemType;
import com.pridedor.jira.plan.core.api.PlanWorkflowStatus;
import com.pridedor.jira.plan.core.api.RecurrenceRule;
import com.pridedor.jira.plan.core.api.ScopeType;
import com.pridedor.jira.plan.core.approvals.PlanApproval;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class UpgradeTask04IntegratesFolio extends UpgradePlanCore {

    public UpgradeTask04IntegratesFolio(ActiveObjects ao, AOAllocationService aoAllocationService, PlanApprovalAOService planApprovalAOService) {
        super(ao);
        this.aoAllocationService = aoAllocationService;
        this.planApprovalAOService = planApprovalAOService;
        // Field initializers run before the constructor body, so connectionFactory is already set
        // when the template is built from it.
        this.databaseOperationTemplate = new DatabaseOperationTemplate(connectionFactory);
    }

    private static final String ORIGINAL_WORKLFLOW_TABLE_NAME = "AO_7DB66D_WORKFLOW";
    private static final String ORIGINAL_ALLOCATION_TABLE_NAME = "AO_7DB66D_ALLOCATION";
    private final AOAllocationService aoAllocationService;
    private final PlanApprovalAOService planApprovalAOService;

    private final DatabaseOperationTemplate databaseOperationTemplate;
    private final Logger log = Logger.getLogger(this.getClass());
    private final DefaultOfBizConnectionFactory connectionFactory = new DefaultOfBizConnectionFactory();


    @Override
    protected int getMinorBuildNumber() {
        return 4;
    }

    @Override
    public String getShortDescription() {
        return "Copies data from allocation to table with new prefix";
    }


    @Override
    public void performUpgrade() throws Exception {
        // Copy old allocations that might exist in the previous plan core tables
        if (previousPlanCoreTableExists()) {
            // Each row is copied on its own inside a try, so a failing row is logged by its old ID
            // and the loop moves on, while rows already copied stay copied.
            databaseOperationTemplate.execute("SELECT * FROM " + formatSqlField(ORIGINAL_ALLOCATION_TABLE_NAME), new ResultSetHandler() {
                @Override
                public Object handle(ResultSet allocations) throws SQLException {

                    while (allocations.next()) {
                        try {
                            copyAllocation(allocations);
                        } catch (Exception e) {
                            log.error("Could not copy allocation " + allocations.getLong("ID"));
                        }
                    }
                    return true;
                }
            });
        }
    }

    private boolean previousPlanCoreTableExists() {
        // Any exception from the count query, such as a missing table, is read as the table being
        // absent, and the whole copy is then skipped. The NoOp handler discards the count itself.
        boolean tableExists = true;
        try {
            databaseOperationTemplate.execute("SELECT count(" + formatSqlField("ID") +
                    ") FROM " + formatSqlField(ORIGINAL_ALLOCATION_TABLE_NAME), new NoOpResultSetHandler());

        } catch (Exception e) {
            log.info("Could not find previous plan core tables: " + e.getMessage());
            tableExists = false;
        }

        return tableExists;
    }

    private void copyAllocation(ResultSet allocations) throws SQLException {
        // getLong and getDouble return 0 for SQL NULL, so missing numeric columns become zero
        // rather than failing.
        long originalAllocationId = allocations.getLong("ID");

        String assigneeKey = allocations.getString("ASSIGNEE_KEY");
        String assigneeType = allocations.getString("ASSIGNEE_TYPE");
        double commitment = allocations.getDouble("COMMITMENT");
        DateTime created = DateUtils.toDateTime(allocations.getDate("CREATED"));
        String createdBy = allocations.getString("CREATED_BY");
        String description = allocations.getString("DESCRIPTION");
        java.sql.Date endTime = allocations.getDate("END_TIME");
        long planItemId = allocations.getLong("PLAN_ITEM_ID");
        String planItemType = allocations.getString("PLAN_ITEM_TYPE");
        java.sql.Date recurrenceEndDate = allocations.getDate("RECURRENCE_END_DATE");
        String rule = allocations.getString("RULE");
        long scopeId = allocations.getLong("SCOPE_ID");
        String scopeType = allocations.getString("SCOPE_TYPE");
        java.sql.Date startTime = allocations.getDate("START_TIME");
        DateTime updated = DateUtils.toDateTime(allocations.getDate("UPDATED"));
        String updatedBy = allocations.getString("UPDATED_BY");


        Allocation.AllocationBuilder newAllocation = new Allocation.AllocationBuilder();
        // Each enum column goes through valueOf, which throws for a null or unknown name. That
        // aborts only this row, because the exception is caught in performUpgrade's loop.
        newAllocation
                .assigneeKey(assigneeKey)
                .assigneeType(AssigneeType.valueOf(assigneeType))
                .commitment(commitment)
                .createdAt(created)
                .createdBy(createdBy)
                .description(description)
                .endDate(new LocalDate(endTime))
                .planItemId(planItemId)
                .planItemType(PlanItemType.valueOf(planItemType))
                // a missing recurrence end date must stay missing instead of becoming today
                .recurrenceEndDate(recurrenceEndDate != null ? new LocalDate(recurrenceEndDate) : null)
                .rule(RecurrenceRule.valueOf(rule))
                .scopeId(scopeId)
                .scopeType(ScopeType.valueOf(scopeType))
                .startDate(new LocalDate(startTime))
                .updatedAt(updated)
                .updatedBy(updatedBy);

        // Workflows are copied only after the new allocation exists, because they need its
        // generated id. If copying them throws, the allocation created here remains.
        Allocation persistedAllocation = aoAllocationService.createAllocation(newAllocation);
        copyWorkflows(originalAllocationId, persistedAllocation.getId());
    }

    private void copyWorkflows(long originalAllocationId, final long newAllocationId) {

        // originalAllocationId is a long, so concatenating it yields a plain numeric literal in
        // the WHERE clause.
        databaseOperationTemplate.execute("SELECT *" +
                " FROM " + formatSqlField(ORIGINAL_WORKLFLOW_TABLE_NAME) +
                " WHERE " + formatSqlField("ALLOCATION_ID") + " = " + originalAllocationId
                , new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet workflows) throws SQLException {

                        while (workflows.next()) {
                            try {
                                // A failing workflow row is logged and skipped, and the allocation
                                // it belonged to is kept.
                                copyWorkflow(workflows, newAllocationId);
                            } catch (Exception e) {
                                log.error("Could not copy allocation " + workflows.getLong("ID"));
                            }
                        }
                        return true;
                    }
                });
    }

    private void copyWorkflow(ResultSet workflows, long newAllocationId) throws SQLException {
        String requester = workflows.getString("REQUESTER");
        String reviewer = workflows.getString("REVIEWER");
        String status = workflows.getString("STATUS");

        // The new allocation id is narrowed to int with intValue, and the status must match a
        // PlanWorkflowStatus name or valueOf throws.
        PlanApproval approval = new PlanApproval.Builder()
                .withAllocationId(Long.valueOf(newAllocationId).intValue())
                .withStatus(PlanWorkflowStatus.valueOf(status))
                .withRequesterKey(requester)
                .withReviewerKey(reviewer)
                .build();
        planApprovalAOService.createApproval(approval);
    }

    /**
     * @return escaped SQL field name for the current DB type
     */
    private String formatSqlField(String fieldName) {
        // Names are uppercased and, on PostgreSQL only, wrapped in double quotes, since PostgreSQL
        // folds unquoted identifiers to lower case. For example, id becomes a quoted ID there and
        // a plain ID elsewhere. The database type is looked up again on every call.
        fieldName = fieldName.toUpperCase();
        return DBUtils.getDatabaseType(connectionFactory) == DBUtils.DatabaseType.POSTGRESQL ? "\"" + fieldName + "\"" : fieldName;
    }
}
