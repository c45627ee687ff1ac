/*
 * Reuses the by-assignee estimate collection but reads original estimates instead of remaining
 * ones. It also plugs in a stats object that splits each issue's effort by the issue's account.
 * The constructor builds that stats object around an account context for the given AccountService
 * and hands it to EstimateByAssigneeCallback. The addEstimates override then looks up each issue's
 * account and files the effort as a capex estimate or as a plain estimate.
 */
package com.pridedor.folio.service.jira.collectors;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.folio.model.member.LoggedHours;
import com.pridedor.folio.service.account.IssueAccountContext;

import java.math.BigDecimal;

/**
 * Original estimates by assignee, the issues whose account is of the capitalized category type counted
 * as capex estimates, the others as plain estimates.
 */
public class CategorizeOriginaldEstimateByAssigneeCallback extends EstimateByAssigneeCallback {

    public CategorizeOriginaldEstimateByAssigneeCallback(AccountService accountService) {
        super(new CategorizedScopeIssueStats(new IssueAccountContext(accountService)));
    }

    @Override
    protected String estimateField() {
        return ORIGINAL_ESTIMATE;
    }

    private static class CategorizedScopeIssueStats extends ScopeIssueStats {
        private final IssueAccountContext accounts;

        CategorizedScopeIssueStats(IssueAccountContext accounts) {
            this.accounts = accounts;
        }

        @Override
        protected void addEstimates(MemberIssueStats stats, Long issueId, String issueKey, BigDecimal effort) {
            if (isCapitalized(accounts.getAccountOfIssue(issueId))) {
                stats.addCapexEstimate(issueKey, effort);
            } else {
                stats.addEstimate(issueKey, effort);
            }
        }

        /**
         * True only when the account, its category and the category's type are all present and
         * that type's id matches LoggedHours.CAPITALIZED_ID; an issue with no account, or with an
         * uncategorized account, counts as a plain estimate.
         */
        private boolean isCapitalized(Account account) {
            return account != null && account.getCategory() != null && account.getCategory().getCategoryType() != null
                    && account.getCategory().getCategoryType().getId() == LoggedHours.CAPITALIZED_ID;
        }
    }
}
