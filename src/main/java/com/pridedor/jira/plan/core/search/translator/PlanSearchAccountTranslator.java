/*
 * Resolves account criteria by converting the params to account search params and running the
 * account search translator. When that translator says not to continue, the plan search is
 * stopped; otherwise the resulting account ids are stored on the translated search.
 */
package com.pridedor.jira.plan.core.search.translator;

import com.google.common.collect.Sets;
import com.pridedor.accounts.search.api.AccountSearchTranslator;
import com.pridedor.accounts.search.api.TranslatedAccountSearch;
import com.pridedor.jira.plan.core.search.api.PlanSearchParams;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PlanSearchAccountTranslator implements PlanSearchTranslator
{
	private final AccountSearchTranslator baseTranslator;

	@Autowired
	PlanSearchAccountTranslator(AccountSearchTranslator baseTranslator)
	{
		this.baseTranslator = baseTranslator;
	}

	@Override
	public boolean translate(PlanSearchParams params, TranslatedPlanSearch translatedPlanSearch)
	{
		final TranslatedAccountSearch accountSearch = baseTranslator.translate(params.toAccountSearchParams());
		if (!accountSearch.isShouldContinueSearch())
		{
			return false;
		}
		// The ids are copied into a new HashSet, so the translated search does not share the
		// collection returned by the account search.
		translatedPlanSearch.setAccountIds(Sets.newHashSet(accountSearch.getAccountIds()));
		return true;
	}
}
