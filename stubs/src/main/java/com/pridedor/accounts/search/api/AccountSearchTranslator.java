// Replacement for the accounts add-on's AccountSearchTranslator: turns account criteria into the matching account ids.
package com.pridedor.accounts.search.api;

public interface AccountSearchTranslator
{
    TranslatedAccountSearch translate(AccountSearchParams params);
}
