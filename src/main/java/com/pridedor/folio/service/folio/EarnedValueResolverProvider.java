/*
 * Supplies the EarnedValueResolver to use for a given user and folio, which FolioFactory's scope,
 * edit and earned-value builders take as a parameter.
 */
package com.pridedor.folio.service.folio;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;

public interface EarnedValueResolverProvider {
    EarnedValueResolver getEarnedValueResolver(FolioUser user, Folio folio);
}
