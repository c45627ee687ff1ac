/*
 * Chooses how a folio's earned value is measured and sets when work counts as earned. The folio's
 * earned-field id selects one of three resolvers: issue count, a custom field, or time tracking.
 * The resolver then learns either to use the resolution date or to match the folio's statuses.
 */
package com.pridedor.folio.p2.service.folio;

import com.atlassian.jira.issue.fields.CustomField;
import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.folio.EarnedValueResolverProvider;
import com.pridedor.folio.service.formatting.AmountFormatFactory;
import com.pridedor.folio.service.jira.collectors.earnedvalue.CustomFieldBased;
import com.pridedor.folio.service.jira.collectors.earnedvalue.EarnedValueResolver;
import com.pridedor.folio.service.jira.collectors.earnedvalue.IssueCountBased;
import com.pridedor.folio.service.jira.collectors.earnedvalue.TimeTrackingBased;
import com.pridedor.folio.util.format.AmountFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EarnedValueResolverProviderImpl implements EarnedValueResolverProvider {
    @Autowired
    private JIRAService jiraService;
    @Autowired
    private AmountFormatFactory amountFormatFactory;

    @Override
    public EarnedValueResolver getEarnedValueResolver(FolioUser user, Folio folio) {
        EarnedValueResolver resolver;
        // The literal "key" selects counting issues rather than summing a field.
        if ("key".equals(folio.getEarnedFieldId())) {
            resolver = new IssueCountBased(user, folio, jiraService);
        } else {
            // Any other id is looked up as a custom field; the amount format is built for the user
            // so that field values are read in that user's number format.
            CustomField field = jiraService.getCustomField(folio.getEarnedFieldId());
            if (field != null) {
                AmountFormat amountFormat = amountFormatFactory.createAmountFormat(user);
                resolver = new CustomFieldBased(user, folio, jiraService, field, amountFormat);
            } else {
                // An id that matches no custom field falls back to time tracking instead of
                // failing.
                resolver = new TimeTrackingBased(user, folio, jiraService);
            }
        }

        // Without configured statuses, an issue counts as earned by its resolution date; otherwise
        // it counts by reaching one of the folio's Jira statuses.
        if (folio.getStatuses().isEmpty()) {
            resolver.setFieldDate("resolutiondate");
        } else {
            resolver.setStatuses(folio.getJIRAStatuses());
        }
        return resolver;
    }
}
