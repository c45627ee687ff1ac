/*
 * Provides static helpers that build one-entry error collections and read messages back out of
 * them; ServiceException.getMessage relies on getFirstErrorMessage.
 */
package com.pridedor.folio.service;

import com.atlassian.jira.util.ErrorCollection;
import com.atlassian.jira.util.SimpleErrorCollection;
import com.google.common.collect.Lists;
import com.pridedor.folio.util.fugue.Maybe;
import com.pridedor.folio.util.fugue.Option;

import java.util.List;

public class ErrorCollectionUtils {

	/**
	 * General messages win over field errors, and "first" follows the iteration order of the
	 * underlying collections. A null or error-free collection gives none.
	 */
	public static Maybe<String> getFirstErrorMessage(ErrorCollection errorCollection) {
		if (errorCollection == null)
			return Option.none();
		if (!errorCollection.hasAnyErrors())
			return Option.none();
		if (errorCollection.getErrorMessages().isEmpty() && errorCollection.getErrors().isEmpty())
			return Option.none();
		if (!errorCollection.getErrorMessages().isEmpty())
			return Option.some(errorCollection.getErrorMessages().iterator().next());
		return Option.some(errorCollection.getErrors().get(errorCollection.getErrors().keySet().iterator().next()));
	}

	public static ErrorCollection noErrors() {
		return new SimpleErrorCollection();
	}
	public static ErrorCollection anErrorMessage(String errorMessage, ErrorCollection.Reason reason) {
		SimpleErrorCollection errorCollection = new SimpleErrorCollection();
		errorCollection.addErrorMessage(errorMessage, reason);
		return errorCollection;
	}
	public static ErrorCollection aContextualError(String contextId, String errorMessage, ErrorCollection.Reason reason) {
		SimpleErrorCollection errorCollection = new SimpleErrorCollection();
		errorCollection.addError(contextId, errorMessage, reason);
		return errorCollection;
	}


	/**
	 * Keyed field errors come first with their keys dropped, followed by the general messages.
	 */
	public static List<String> allErrorMessagesOf(ErrorCollection errors) {
		List<String> allErrorMessages = Lists.newArrayList();
		for (String errorKey : errors.getErrors().keySet()) {
			allErrorMessages.add(errors.getErrors().get(errorKey));
		}
		for (String errorMessage : errors.getErrorMessages()) {
			allErrorMessages.add(errorMessage);
		}
		return allErrorMessages;
	}

}
