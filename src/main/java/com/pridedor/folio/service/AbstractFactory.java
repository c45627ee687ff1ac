/*
 * Base class for factories. It holds injected user, date, account and JIRA services and offers
 * helpers that turn raw user keys, account keys and dates into display values. Each helper returns
 * a fixed fallback when data is missing, not null.
 */
package com.pridedor.folio.service;

import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.account.api.AccountService;
import com.pridedor.folio.global.AbstractLoggable;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.DateFormattingService;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.user.UserFactory;
import com.pridedor.folio.web.rest.folio.AccountEntry;
import com.pridedor.folio.web.rest.folio.UserEntry;
import com.pridedor.platform.api.user.TempoUser;
import com.pridedor.platform.api.user.UserRepository;

import org.joda.time.LocalDate;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractFactory extends AbstractLoggable {

    @Autowired
    protected UserRepository userRepository;

    @Autowired
    protected JIRAService jiraService;

    @Autowired
    protected DateFormattingService datePickerHelper;

    @Autowired
    protected AccountService accountService;

    @Autowired
    protected UserFactory userFactory;

    /**
     * Delegates entirely to the injected UserFactory.
     */
    public UserEntry buildUserEntry(FolioUser loggedInUser, String userKey){
        return userFactory.buildUserEntry(loggedInUser,userKey);
    }

    /**
     * A null from the formatting service is shown as three dashes.
     */
    protected String parse(LocalDate date) {
        String dateS = datePickerHelper.parseDateToString(date);
        return dateS != null ? dateS : "---";
    }

    /**
     * Both a null key and an unknown user give an empty string.
     */
    protected String getDisplayNameOf(String userKey) {
        if(userKey == null){
            return "";
        }
        TempoUser user = userRepository.getUserByKey(userKey);
        return user != null ? user.getDisplayName() : "";
    }

    /**
     * When no account is found, the raw key is used as both key and name, with -1 as the id.
     */
    protected AccountEntry buildAccountValue(String rawValue) {
        Account account = accountService.getAccountByKey(rawValue).get();
        if (account == null) {
            return AccountEntry.createAccountEntry(rawValue, rawValue, -1);
        }
        return AccountEntry.createAccountEntry(rawValue, account.getName(), account.getId());
    }

}
