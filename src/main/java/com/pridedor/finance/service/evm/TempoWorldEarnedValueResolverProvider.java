/*
 * Provides the EarnedValueResolver for a user and folio as a Spring component, and every call
 * builds a new Unknown bound to the given user.
 */
package com.pridedor.finance.service.evm;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.jira.collectors.earnedvalue.Unknown;

import org.springframework.stereotype.Component;

@Component
public class TempoWorldEarnedValueResolverProvider implements EarnedValueResolverProvider {
    @Override
    public EarnedValueResolver getEarnedValueResolver(FolioUser user, Folio folio) {
        // The folio argument is not read, so the result depends only on the user passed in.
        return new Unknown(user);
    }
}
