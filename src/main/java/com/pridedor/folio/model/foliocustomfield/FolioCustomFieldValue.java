/*
 * Immutable pair of a custom field id and the value one folio stores for it.
 */
package com.pridedor.folio.model.foliocustomfield;

public class FolioCustomFieldValue {

	private Long customFieldId;
	private String value;

	public FolioCustomFieldValue(Long customFieldId, String value) {
		this.customFieldId = customFieldId;
		this.value = value;
	}

	public Long getCustomFieldId() {
		return customFieldId;
	}

	public String getValue() {
		return value;
	}
}
