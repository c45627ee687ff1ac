/*
 * Lists overtime rules for the REST API inside the base class's access-permission wrapper. It
 * first asks GlobalConfigurationService for the rule entries. It then reloads each rule through
 * OTRuleDao by the entry's id and wraps it in the REST OvertimeRule. The result keeps the order of
 * the configuration entries.
 */
package com.pridedor.folio.web.rest.api.service;

import com.atlassian.jira.bc.ServiceOutcome;
import com.atlassian.jira.bc.ServiceOutcomeImpl;
import com.google.common.collect.Lists;
import com.pridedor.folio.model.expense.OTRule;
import com.pridedor.folio.model.expense.OTRuleDao;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.AbstractResultService;
import com.pridedor.folio.service.api.GlobalConfigurationService;
import com.pridedor.folio.util.CommandWithReturn;
import com.pridedor.folio.web.rest.api.model.OvertimeRule;
import com.pridedor.folio.web.rest.folio.config.FolioOvertimeRulesEntry;
import com.pridedor.folio.web.rest.folio.config.OTRuleEditEntry;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ApiOvertimeRulesServiceImpl extends AbstractResultService implements ApiOvertimeRulesService {
    @Autowired
    private GlobalConfigurationService globalConfigurationService;
    @Autowired
    private OTRuleDao otRuleDao;

    @Override
    public ServiceOutcome<List<OvertimeRule>> getOvertimeRules(final FolioUser user) {
        return doWithUserWithAccessFolioPermission(user, new CommandWithReturn<ServiceOutcome<List<OvertimeRule>>>() {
            @Override
            public ServiceOutcome<List<OvertimeRule>> execute() throws Exception {
                List<OvertimeRule> overtimeRules = Lists.newArrayList();
                ServiceOutcome<FolioOvertimeRulesEntry> overtimeRulesEntries = globalConfigurationService
                        .findOvertimeRules(user, "");
                // An invalid outcome from the configuration service is returned as its errors with
                // a null list.
                if (!overtimeRulesEntries.isValid()) {
                    return ServiceOutcomeImpl.from(overtimeRulesEntries.getErrorCollection(), null);
                }
                for (OTRuleEditEntry otRuleEntry : overtimeRulesEntries.getReturnedValue().rules) {
                    // The entry only supplies the id. The REST model is built from the rule loaded
                    // from the DAO, with one load per rule, rather than from the edit entry.
                    OTRule otRule = otRuleDao.load(otRuleEntry.id);
                    overtimeRules.add(new OvertimeRule(otRule));
                }
                return ServiceOutcomeImpl.ok(overtimeRules);
            }
        });
    }
}
