/*
 * Manages a folio's custom field definitions: adding, editing, converting, soft-deleting and
 * copying fields, and listing the fields of a type that the folio does not yet have. Each public
 * method passes its work as a CommandWithReturn to doWithUserWithFolioUpdatePermission, or to
 * doWithUserWithAccessFolioPermission for the read. It returns a ServiceOutcome holding either
 * errors or a CustomFieldGroup. Every write follows the same order: validate or look up the field,
 * write through customFieldDao, call folioDao.initializeCustomFields on the folio, store history
 * through folioHistoryService, then have folioFactory build the group for the affected type. A
 * field id that is not among the folio's fields of its type is reported as not found.
 */
package com.pridedor.folio.service.customfield;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.comparator.AlphaNumericComparator;
import com.pridedor.folio.model.customfield.CustomField;
import com.pridedor.folio.model.customfield.CustomFieldDao;
import com.pridedor.folio.model.customfield.CustomFieldType;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.FolioHistoryService;
import com.pridedor.folio.service.folio.FolioFactory;
import com.pridedor.folio.service.folio.FolioValidator;
import com.pridedor.folio.util.CollectionUtils;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.folio.CustomFieldEntry;
import com.pridedor.folio.web.rest.folio.CustomFieldGroup;
import com.pridedor.folio.web.rest.folio.FolioRequestEntry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomFieldServiceImpl extends AbstractResultService implements CustomFieldService {

	@Autowired
	private FolioFactory folioFactory;

	@Autowired
	private CustomFieldFactory customFieldFactory;

	@Autowired
	private FolioHistoryService folioHistoryService;

	@Autowired
	private FolioValidator folioValidator;

	@Autowired
	private CustomFieldDao customFieldDao;

	@Override
	public ServiceOutcome<CustomFieldGroup> addCustomField(final FolioUser user, final Folio folio, final CustomFieldEntry entry) {
		return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				// Validation runs before any write, so a rejected name leaves the store untouched
				// and the outcome carries only the errors with a null value.
				ErrorCollection errorCollection = folioValidator.validateCustomFieldName(user, entry);
				if (errorCollection.hasAnyErrors())
					return ServiceOutcomeImpl.from(errorCollection, null);

				CustomFieldType fieldType = entry.type;
				// Options are sorted in place on the request entry before being joined into one
				// pipe-separated string, so the stored order is alphanumeric whatever the
				// submission order; null options skip the sort and reach listToPipeSeparatedString
				// as null.
				if (entry.options != null)
					Collections.sort(entry.options, new AlphaNumericComparator());
				// The style is stored by its enum name as is, and the field type comes straight
				// from the entry.
				customFieldDao.persist(user, CustomField.createFieldsMap(entry.name, folio.getId(), entry.style.name(), CollectionUtils.listToPipeSeparatedString(entry.options), fieldType, entry.required));
				// The folio's custom fields are initialized again only after the write, and before
				// history is stored and the group is built.
				folioDao.initializeCustomFields(folio);
				resetCaches(user, folio);
				folioHistoryService.storeFolio(user, folio.getId());
				CustomFieldGroup customFieldGroup = folioFactory.buildCustomFieldGroup(user, folio, fieldType);
				return ServiceOutcomeImpl.ok(customFieldGroup);
			}
		});
	}

	@Override
	public ServiceOutcome<CustomFieldGroup> updateCustomField(final FolioUser user, final Folio folio, final CustomFieldEntry entry) {
		return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				// The validator's errors are copied into a fresh SimpleErrorCollection; a name
				// error stops the update before the field is even loaded.
				ErrorCollection errorCollection = new SimpleErrorCollection();
				errorCollection.addErrorCollection(folioValidator.validateCustomFieldName(user, entry));
				if (errorCollection.hasAnyErrors())
					return ServiceOutcomeImpl.from(errorCollection, null);

				CustomField customField = customFieldDao.getCustomField(entry.id);
				// A missing id and an id that belongs to another folio give the same NOT_FOUND
				// outcome, so callers cannot tell the two apart.
				if (customField == null || !belongsToFolio(folio, customField, entry.id))
					return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.NOT_FOUND);

				customField.setName(entry.name);
				// Here the style name is upper-cased before storing, unlike in addCustomField; the
				// type is never changed, so the group below uses the stored field's type rather
				// than the entry's.
				customField.setStyle(entry.style.name().toUpperCase());
				customField.setRequired(entry.required);
				if (entry.options != null)
					Collections.sort(entry.options, new AlphaNumericComparator());
				// Options are rewritten on every update, so an entry with null options replaces
				// the stored options with whatever listToPipeSeparatedString returns for null.
				customField.setOptions(CollectionUtils.listToPipeSeparatedString(entry.options));
				customFieldDao.update(user, customField);
				folioDao.initializeCustomFields(folio);
				folioHistoryService.storeFolio(user, folio.getId());
				CustomFieldGroup customFieldGroup = folioFactory.buildCustomFieldGroup(user, folio, customField.getType());
				return ServiceOutcomeImpl.ok(customFieldGroup);
			}
		});
	}

	@Override
	public ServiceOutcome<CustomFieldGroup> convertCustomField(final FolioUser user, final Folio folio, final CustomFieldEntry entry) {
		return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				CustomField customField = customFieldDao.getCustomField(entry.id);
				if (customField == null || !belongsToFolio(folio, customField, entry.id))
					return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.NOT_FOUND);

				// The field returned by toggleTextFieldStyle replaces the local reference, so both
				// the update and the group's type use that returned object.
				customField = customFieldFactory.toggleTextFieldStyle(customField);
				customFieldDao.update(user, customField);
				folioDao.initializeCustomFields(folio);
				folioHistoryService.storeFolio(user, folio.getId());
				CustomFieldGroup customFieldGroup = folioFactory.buildCustomFieldGroup(user, folio, customField.getType());
				return ServiceOutcomeImpl.ok(customFieldGroup);
			}
		});
	}

	@Override
	public ServiceOutcome<CustomFieldGroup> deleteCustomField(final FolioUser user, final Folio folio, final Long customFieldId) {
		return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				CustomField customField = customFieldDao.getCustomField(customFieldId);
				if (customField == null || !belongsToFolio(folio, customField, customFieldId))
					return ServiceOutcomeImpl.error(user.getI18n().getText("kt.field.error.none"), ErrorCollection.Reason.NOT_FOUND);

				// The row is soft-deleted by id, while the customField loaded above is still used
				// afterwards for its type when building the group.
				customFieldDao.softDelete(user, customFieldId);
				folioDao.initializeCustomFields(folio);
				resetCaches(user, folio);
				folioHistoryService.storeFolio(user, folio.getId());
				CustomFieldGroup customFieldGroup = folioFactory.buildCustomFieldGroup(user, folio, customField.getType());
				return ServiceOutcomeImpl.ok(customFieldGroup);
			}
		});
	}

	@Override
	public ServiceOutcome<CustomFieldGroup> copyCustomFields(final FolioUser user, final Folio folio, final CustomFieldType type, final FolioRequestEntry requestEntry) {
		return doWithUserWithFolioUpdatePermission(user, folio, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				// Entry ids that resolve to no field are dropped by retrieveCustomFields, so only
				// existing fields are validated and copied.
				List<CustomField> customFields = retrieveCustomFields(requestEntry.customFieldValues);
				ErrorCollection errorCollection = folioValidator.validateCustomFieldNamesForCopy(user, folio, customFields);
				if (errorCollection.hasAnyErrors())
					return ServiceOutcomeImpl.from(errorCollection, null);

				for (CustomField cf : customFields)
					customFieldDao.persist(user, CustomField.createFieldsMap(cf.getName(), folio.getId(), cf.getStyle(), cf.getOptions(), cf.getType(), cf.isRequired()));
				folioDao.initializeCustomFields(folio);
				resetCaches(user, folio);
				folioHistoryService.storeFolio(user, folio.getId());
				// The group is built for the type argument, not from the types of the copied
				// fields.
				CustomFieldGroup customFieldGroup = folioFactory.buildCustomFieldGroup(user, folio, type);
				return ServiceOutcomeImpl.ok(customFieldGroup);
			}
		});
	}

	@Override
	public ServiceOutcome<CustomFieldGroup> getCustomFields(final FolioUser user, final Folio folio, final CustomFieldType customFieldType) {
		return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<CustomFieldGroup>>() {
			@Override
			public ServiceOutcome<CustomFieldGroup> execute() throws Exception {
				// folioFields holds this folio's fields of the type and allFields the type-wide
				// set; the group keeps those in allFields with no similar folio field, e.g. if
				// allFields holds A, B and C and the folio has a field similar to B, the group
				// lists A and C.
				List<CustomField> folioFields = customFieldDao.getCustomFieldsFor(folio, customFieldType);
				Set<CustomField> allFields = customFieldDao.getCustomFieldsFor(customFieldType);
				CustomFieldGroup entry = new CustomFieldGroup();
				entry.type = customFieldType.name();

				for (CustomField customField : symmetricDifference(folioFields, allFields))
					entry.customFields.add(CustomFieldEntry.entryFrom(customField));
				return ServiceOutcomeImpl.ok(entry);
			}
		});
	}

	// Keeps the fields of allFields that have no similar field among folioFields.
	private List<CustomField> symmetricDifference(final Collection<CustomField> folioFields, Collection<CustomField> allFields) {
		// Collections2.filter returns a view over allFields, so the result is copied into a new
		// ArrayList; each candidate is compared with every folio field through isSimilarTo, and
		// the scan stops at the first match.
		return Lists.newArrayList(Collections2.filter(allFields, new Predicate<CustomField>() {
			@Override
			public boolean apply(@Nullable CustomField field) {
				for (CustomField folioCustomField : folioFields)
					if (field == null || field.isSimilarTo(folioCustomField)) return false;
				return true;
			}
		}));
	}

	/**
	 * Looks up each entry by id in list order and skips ids for which customFieldDao returns null.
	 */
	private List<CustomField> retrieveCustomFields(List<CustomFieldEntry> customFieldEntries) {
		List<CustomField> customFields = Lists.newArrayList();
		for(CustomFieldEntry customFieldEntry : customFieldEntries) {
			CustomField cf = customFieldDao.getCustomField(customFieldEntry.id);
			if (cf != null)
				customFields.add(cf);
		}
		return customFields;
	}

	private boolean belongsToFolio(Folio folio, CustomField customField, Long customFieldId) {
		// Compares the given id with the id that CustomFieldEntry.entryFrom gives for each of the
		// folio's fields of the same type; it returns false when the folio has no field of that
		// type.
		for (CustomField folioField : customFieldDao.getCustomFieldsFor(folio, customField.getType()))
			if (customFieldId.equals(CustomFieldEntry.entryFrom(folioField).id))
				return true;
		return false;
	}
}
