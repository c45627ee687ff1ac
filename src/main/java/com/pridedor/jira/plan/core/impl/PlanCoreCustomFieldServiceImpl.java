/*
 * Finds the iteration custom field by scanning all Jira custom fields for a type key, and creates
 * it when none is found. Creation refreshes the field manager, builds the field with localized
 * name and description, the type's first searcher or one looked up by key, and the global context,
 * then marks it managed and locked through ManagedConfigurationItemService. A
 * GenericEntityException during creation is logged and turns into a null result.
 */
package com.pridedor.jira.plan.core.impl;

import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.jira.config.managedconfiguration.ConfigurationItemAccessLevel;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItem;
import com.atlassian.jira.config.managedconfiguration.ManagedConfigurationItemService;
import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.context.GlobalIssueContext;
import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;
import com.google.common.collect.Lists;
import com.pridedor.jira.plan.core.api.PlanCoreCustomFieldService;
import com.pridedor.platform.api.i18n.I18nResources;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ofbiz.core.entity.GenericEntityException;

public class PlanCoreCustomFieldServiceImpl implements PlanCoreCustomFieldService {

	protected final Log log = LogFactory.getLog(getClass());

	private final CustomFieldManager customFieldManager;
	private final I18nResources i18nResources;

	public PlanCoreCustomFieldServiceImpl(CustomFieldManager customFieldManager, I18nResources i18nResources) {
		this.customFieldManager = customFieldManager;
		this.i18nResources = i18nResources;
	}

	@Override
	public CustomField getIterationCF() {
		// Linear scan over every custom field; the first field whose type key matches wins, so if
		// several exist, the manager's iteration order decides which is returned.
		for (CustomField customField : customFieldManager.getCustomFieldObjects()) {
			// A field can have a null type, for example when its type module is not loaded, so the
			// null check keeps such fields from causing an exception.
			CustomFieldType customFieldType = customField.getCustomFieldType();
			if (customFieldType != null && "com.greffon.folio:tp.iteration.customfield".equals(customFieldType.getKey())) {
				return customField;
			}
		}

		// Reached only when no field matched, so every call made while the field is absent
		// attempts a new creation.
		return createAndReturnNewCustomField();
	}

	private CustomField createAndReturnNewCustomField() {
		customFieldManager.refresh();
		// The service is looked up from ComponentAccessor at call time, not injected through the
		// constructor.
		ManagedConfigurationItemService managedConfigurationItemService = ComponentAccessor
				.getComponent(ManagedConfigurationItemService.class);
		try {
			return createLockedCustomfield(managedConfigurationItemService);
		}catch (GenericEntityException e){
			log.debug("Creating Tempo Iteration custom field failed.");
			// Callers of getIterationCF must handle null here; exceptions other than
			// GenericEntityException are not caught and propagate.
			return null;
		}
	}

	private CustomField createLockedCustomfield(ManagedConfigurationItemService managedConfigurationItemService)
			throws GenericEntityException {
		CustomFieldType customFieldType = customFieldManager
				.getCustomFieldType("com.greffon.folio:tp.iteration.customfield");
		CustomFieldSearcher searcher = null;
		// Searchers registered for this field type, as a raw list; when there are several, the
		// first in iteration order is used.
		List customFieldSearchers = customFieldManager.getCustomFieldSearchers(customFieldType);

		if (!customFieldSearchers.isEmpty()) {
			searcher = (CustomFieldSearcher) customFieldSearchers.iterator().next();
		}

		CustomField customField = customFieldManager.createCustomField(i18nResources
						.getText("tempo-planning-api.allocation.custom-field.name"),
				i18nResources.getText("tempo-planning-api.allocation.custom-field.desc"),
				customFieldType,
				searcher != null ? searcher : customFieldManager
						.getCustomFieldSearcher("com.greffon.folio:tp.iteration.searcher"),
				Lists.newArrayList(new JiraContextNode[] { GlobalIssueContext.getInstance() }),
				Lists.newArrayList(new IssueType[] { null }));

		// Locking runs only after creation succeeds; a runtime failure here propagates even though
		// the field already exists.
		lockCustomField(managedConfigurationItemService, customField);
		return customField;
	}

	private void lockCustomField(ManagedConfigurationItemService managedConfigurationItemService,
			CustomField customField) {
		ManagedConfigurationItem managedConfigurationItem = managedConfigurationItemService
				.getManagedCustomField(customField);

		// The item is rebuilt from a builder copy with managed set to true and LOCKED access, then
		// saved by the update call below.
		managedConfigurationItem = managedConfigurationItem.newBuilder().setManaged(true).setConfigurationItemAccessLevel(
				ConfigurationItemAccessLevel.LOCKED).build();

		managedConfigurationItemService.updateManagedConfigurationItem(
				managedConfigurationItem);
	}
}
