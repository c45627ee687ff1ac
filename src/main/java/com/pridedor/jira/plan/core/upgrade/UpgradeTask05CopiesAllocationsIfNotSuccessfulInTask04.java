/*
 * Copies allocation rows, and the workflow rows that point at them, from the old allocation tables
 * into the current allocation and approval services, using raw SQL through a
 * DatabaseOperationTemplate. The copy runs only when the old allocation table cannot be queried by
 * its bare name but can be queried by its schema-qualified name. Each old allocation row is
 * rebuilt with Allocation.AllocationBuilder and saved through AOAllocationService. The id of the
 * saved allocation is then used to copy that allocation's workflow rows as PlanApprovals. A row
 * that fails is logged and skipped, so one bad row does not stop the others.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class UpgradeTask05CopiesAllocationsIfNotSuccessfulInTask04 extends UpgradePlanCore {

	/**
	 * Source tables for the raw SQL; both names go through getFullTableName, so they get
	 * PostgreSQL quoting and the schema prefix.
	 */
	private static final String ORIGINAL_WORKLFLOW_TABLE_NAME = "AO_7DB66D_WORKFLOW";
	private static final String ORIGINAL_ALLOCATION_TABLE_NAME = "AO_7DB66D_ALLOCATION";

	private final Logger log = Logger.getLogger(getClass());
	private final AOAllocationService aoAllocationService;
	private final PlanApprovalAOService planApprovalAOService;
	private final DatabaseOperationTemplate databaseOperationTemplate;
	/**
	 * Shared by the template, formatSqlField (database type) and getFullTableName (schema name),
	 * so all queries use the same datasource.
	 */
	private final DefaultOfBizConnectionFactory connectionFactory = new DefaultOfBizConnectionFactory();

	public UpgradeTask05CopiesAllocationsIfNotSuccessfulInTask04(ActiveObjects ao, AOAllocationService aoAllocationService, PlanApprovalAOService planApprovalAOService) {
		super(ao);
		this.aoAllocationService = aoAllocationService;
		this.planApprovalAOService = planApprovalAOService;
		this.databaseOperationTemplate = new DatabaseOperationTemplate(connectionFactory);
	}

	@Override
	protected int getMinorBuildNumber() {
		return 5;
	}

	@Override
	public String getShortDescription() {
		return "Copies data from allocation to table with new prefix if not done in task 104";
	}

	@Override
	public void performUpgrade() throws Exception {

		// Copies only when the bare-name probe fails and the schema-qualified probe succeeds; if
		// both succeed, or both fail, nothing is copied.
		if(!previousPlanCoreTableExistedAccordingToTask104() && previousPlanCoreTableExists()) {
			databaseOperationTemplate.execute(
					"SELECT * FROM "+getFullTableName(ORIGINAL_ALLOCATION_TABLE_NAME),
					new ResultSetHandler() {
						@Override
						public Object handle(ResultSet allocations) throws SQLException {
							// Each row is copied on its own: an exception from copyAllocation,
							// such as Enum.valueOf throwing on a name that is not a constant, is
							// logged with the row's ID and the loop moves on.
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

	/**
	 * Probes the bare table name with no schema: any exception from the count query, such as a
	 * missing table, gives false, and the message is logged at info level.
	 */
	private boolean previousPlanCoreTableExistedAccordingToTask104() {
		try {
			databaseOperationTemplate.execute(
					"SELECT count("+formatSqlField("ID")+") FROM " + formatSqlField(ORIGINAL_ALLOCATION_TABLE_NAME),
					new NoOpResultSetHandler()
			);

			return true;

		} catch (Exception e) {
			log.info("Could not find previous plan core tables: " + e.getMessage());
			return false;
		}

	}

	/**
	 * Same probe as above, but on the schema-qualified name from getFullTableName.
	 */
	private boolean previousPlanCoreTableExists() {
		try {
			databaseOperationTemplate.execute(
					"SELECT count("+formatSqlField("ID")+") FROM " + getFullTableName(ORIGINAL_ALLOCATION_TABLE_NAME),
					new NoOpResultSetHandler()
			);

			return true;

		} catch (Exception e) {
			log.info("Could not find previous plan core tables (using schema): " + e.getMessage());
			return false;
		}

	}

	/**
	 * Reads the row the cursor is on, so it must be called after next() returned true; by JDBC
	 * rules getLong and getDouble give 0 for SQL NULL, while getDate gives null.
	 */
	private void copyAllocation(ResultSet allocations) throws SQLException {
		long originalAllocationId = allocations.getLong("ID");
		String assigneeKey = allocations.getString("ASSIGNEE_KEY");
		String assigneeType = allocations.getString("ASSIGNEE_TYPE");
		double commitment = allocations.getDouble("COMMITMENT");
		DateTime created = DateUtils.toDateTime(allocations.getDate("CREATED"));
		String createdBy = allocations.getString("CREATED_BY");
		String description = allocations.getString("DESCRIPTION");

		Date endTime = allocations.getDate("END_TIME");
		long planItemId = allocations.getLong("PLAN_ITEM_ID");
		String planItemType = allocations.getString("PLAN_ITEM_TYPE");
		Date recurrenceEndDate = allocations.getDate("RECURRENCE_END_DATE");
		String rule = allocations.getString("RULE");
		long scopeId = allocations.getLong("SCOPE_ID");
		String scopeType = allocations.getString("SCOPE_TYPE");
		Date startTime = allocations.getDate("START_TIME");
		DateTime updated = DateUtils.toDateTime(allocations.getDate("UPDATED"));
		String updatedBy = allocations.getString("UPDATED_BY");

		Allocation.AllocationBuilder newAllocation = new Allocation.AllocationBuilder();

		// The stored enum names are turned back into constants with valueOf; only
		// recurrenceEndDate is checked for null before it is wrapped in a LocalDate.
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
				.recurrenceEndDate(recurrenceEndDate == null ? null : new LocalDate(recurrenceEndDate))
				.rule(RecurrenceRule.valueOf(rule))
				.scopeId(scopeId)
				.scopeType(ScopeType.valueOf(scopeType))
				.startDate(new LocalDate(startTime))
				.updatedAt(updated)
				.updatedBy(updatedBy);

		// The allocation is saved first because the workflows need its new id; the old id is still
		// needed to find the workflows.
		Allocation persistedAllocation = aoAllocationService.createAllocation(newAllocation);

		copyWorkflows(originalAllocationId, persistedAllocation.getId());
	}

	/**
	 * Selects workflow rows whose ALLOCATION_ID equals the old id; the id is a long, so it is
	 * concatenated as a plain number.
	 */
	private void copyWorkflows(long originalAllocationId, long newAllocationId) {
		databaseOperationTemplate.execute(
				"SELECT * FROM " + getFullTableName(ORIGINAL_WORKLFLOW_TABLE_NAME) + " WHERE " + formatSqlField("ALLOCATION_ID") + " = " + originalAllocationId,
				new ResultSetHandler() {
					@Override
					public Object handle(ResultSet workflows) throws SQLException {
						// Failures are handled per row here too; the logged ID is that of the
						// workflow row.
						while (workflows.next()) {
							try {
								copyWorkflow(workflows, newAllocationId);
							} catch (Exception e) {
								log.error("Could not copy allocation " + workflows.getLong("ID"));
							}
						}
						return true;
					}
				});
	}

	/**
	 * Only requester, reviewer and status are carried over; the approval is attached to the new
	 * allocation id, not the old one.
	 */
	private void copyWorkflow(ResultSet workflows, long newAllocationId) throws SQLException {
		String requester = workflows.getString("REQUESTER");
		String reviewer = workflows.getString("REVIEWER");
		String status = workflows.getString("STATUS");

		PlanApproval approval = new PlanApproval.Builder()
				.withAllocationId((int) newAllocationId)
				.withStatus(PlanWorkflowStatus.valueOf(status))
				.withRequesterKey(requester)
				.withReviewerKey(reviewer)
				.build();

		planApprovalAOService.createApproval(approval);
	}

	/**
	 * Upper-cases the name and, on PostgreSQL only, wraps it in double quotes so the upper case is
	 * kept: "id" becomes "ID" in quotes there and plain ID elsewhere; the database type is looked
	 * up on every call.
	 */
	private String formatSqlField(String fieldName) {
		fieldName = fieldName.toUpperCase();

		return DBUtils.getDatabaseType(connectionFactory) == DBUtils.DatabaseType.POSTGRESQL
				? "\"" + fieldName + "\""
				: fieldName;
	}

	/**
	 * With schema "s" on PostgreSQL, the allocation table becomes s."AO_7DB66D_ALLOCATION"; with a
	 * null or blank schema it is just the formatted table name. The schema itself is not quoted.
	 */
	private String getFullTableName(String tableName) {
		String schemaName = connectionFactory.getDatasourceInfo().getSchemaName();
		String table = formatSqlField(tableName);
		return StringUtils.isBlank(schemaName)
				? table
				: schemaName + "." + table;
	}

}
