// Replacement for the accounts add-on's services in the host's Spring context: accounts of the seed data, in memory.
package jirahost.beans;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.jira.issue.IssueManager;
import com.atlassian.jira.project.ProjectManager;
import com.pridedor.accounts.account.api.DefaultAccountService;
import com.pridedor.accounts.attributes.api.CategoryService;
import com.pridedor.accounts.attributes.api.CustomerService;
import com.pridedor.accounts.attributes.api.DefaultCategoryService;
import com.pridedor.accounts.attributes.api.DefaultCustomerService;
import com.pridedor.accounts.customfield.api.AccountsCustomFieldService;
import com.pridedor.accounts.customfield.api.DefaultAccountsCustomFieldService;
import com.pridedor.accounts.internal.AccountStore;
import com.pridedor.accounts.link.api.AccountLinkService;
import com.pridedor.accounts.link.api.DefaultAccountLinkService;
import com.pridedor.accounts.rates.api.DefaultRateService;
import com.pridedor.accounts.rates.api.RateService;
import com.pridedor.accounts.search.api.AccountSearchTranslator;
import com.pridedor.accounts.search.api.DefaultAccountSearchTranslator;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AccountsBeans
{
    @Bean
    public AccountStore accountStore()
    {
        return new AccountStore();
    }

    /** The concrete type: its updateCategory publishes AccountCategoryChangedEvent. */
    @Bean
    public DefaultAccountService accountService(AccountStore accountStore, IssueManager issueManager,
            ProjectManager projectManager, EventPublisher eventPublisher)
    {
        return new DefaultAccountService(accountStore, issueManager, projectManager, eventPublisher);
    }

    @Bean
    public CustomerService accountsCustomerService(AccountStore accountStore)
    {
        return new DefaultCustomerService(accountStore);
    }

    @Bean
    public CategoryService accountsCategoryService()
    {
        return new DefaultCategoryService();
    }

    @Bean
    public AccountLinkService accountLinkService(AccountStore accountStore)
    {
        return new DefaultAccountLinkService(accountStore);
    }

    @Bean
    public RateService accountsRateService(AccountStore accountStore)
    {
        return new DefaultRateService(accountStore);
    }

    @Bean
    public AccountSearchTranslator accountSearchTranslator(AccountStore accountStore)
    {
        return new DefaultAccountSearchTranslator(accountStore);
    }

    @Bean
    public AccountsCustomFieldService accountsCustomFieldService()
    {
        return new DefaultAccountsCustomFieldService();
    }
}
