package com.pridedor.folio.model.audit;

import com.pridedor.folio.model.utils.LocalizedEnum;

/**
 * What type of update was performed in an audit log entry
 */
public enum ChangeOperation
	implements LocalizedEnum {
	/**
	 * Keys are i18n message keys shown as the operation label in change summaries.
	 */
	UPDATE ("kt.folio.changed"),
	CREATE ("kt.folio.created"),
	DELETE ("kt.folio.deleted");

	private String key;

	ChangeOperation(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}
}
