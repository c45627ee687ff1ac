/*
 * Unchecked exception carrying an error collection, which doWithUserWithFolioCheckedPermission
 * returns directly as the failed outcome.
 */
package com.pridedor.folio.service;

import com.atlassian.jira.util.ErrorCollection;

public class ServiceException extends RuntimeException {

	private ErrorCollection errorCollection;

	public ServiceException(ErrorCollection errorCollection) {
		this.errorCollection = errorCollection;
	}

	public ErrorCollection getErrorCollection() {
		return errorCollection;
	}

	/**
	 * Returns the first error message, or null when there are none.
	 */
	@Override
	public String getMessage() {
		return ErrorCollectionUtils.getFirstErrorMessage(errorCollection).getOrNull();
	}

}
