// Replacement for the accounts add-on's storage: accounts, customers, categories, links and price tables of the seed data, in memory.
package com.pridedor.accounts.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pridedor.accounts.account.api.Account;
import com.pridedor.accounts.attributes.api.Category;
import com.pridedor.accounts.attributes.api.CategoryType;
import com.pridedor.accounts.attributes.api.Customer;
import com.pridedor.accounts.link.api.AccountLink;
import com.pridedor.accounts.rates.api.Rate;
import com.pridedor.accounts.rates.api.RateTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jirahost.SeedData;
import jirahost.issues.Values;
import org.joda.time.LocalDate;

import static jirahost.SeedData.array;
import static jirahost.SeedData.text;

/**
 * Seed format: "accountCategoryTypes": [{"id", "name"}]; "accountCategories": [{"id", "key", "name", "type"}];
 * "customers": [{"id", "key", "name"}]; "accounts": [{"id", "key", "name", "status" (OPEN, CLOSED, ARCHIVED),
 * "lead" (user key), "customer", "category", "links": [{"id", "project" (key), "default"}], "issues": [issue keys]}];
 * "rateTables": [{"id", "name", "currency", "effectiveDate", "default" or "account" (key),
 * "rates": [{"linkType" (DEFAULT_RATE, TEAM_ROLE), "linkId" (team role id), "amount"}]}].
 */
public class AccountStore
{
    private final Map<Integer, CategoryTypeData> categoryTypes = new LinkedHashMap<Integer, CategoryTypeData>();
    private final Map<Integer, CategoryData> categories = new LinkedHashMap<Integer, CategoryData>();
    private final Map<Integer, CustomerData> customers = new LinkedHashMap<Integer, CustomerData>();
    private final Map<Integer, AccountData> accounts = new LinkedHashMap<Integer, AccountData>();
    private final Map<Integer, RateTableData> rateTables = new LinkedHashMap<Integer, RateTableData>();

    public AccountStore()
    {
        for (JsonElement e : SeedData.array("accountCategoryTypes"))
        {
            JsonObject o = e.getAsJsonObject();
            categoryTypes.put(o.get("id").getAsInt(), new CategoryTypeData(o.get("id").getAsInt(), text(o, "name")));
        }
        for (JsonElement e : SeedData.array("accountCategories"))
        {
            JsonObject o = e.getAsJsonObject();
            CategoryTypeData type = o.has("type") ? categoryTypes.get(o.get("type").getAsInt()) : null;
            categories.put(o.get("id").getAsInt(), new CategoryData(o.get("id").getAsInt(), text(o, "key"), text(o, "name"), type));
        }
        for (JsonElement e : SeedData.array("customers"))
        {
            JsonObject o = e.getAsJsonObject();
            customers.put(o.get("id").getAsInt(), new CustomerData(o.get("id").getAsInt(), text(o, "key"), text(o, "name")));
        }
        for (JsonElement e : SeedData.array("accounts"))
        {
            JsonObject o = e.getAsJsonObject();
            AccountData account = new AccountData(o.get("id").getAsInt(), text(o, "key"), text(o, "name"),
                    o.has("status") ? text(o, "status") : "OPEN", text(o, "lead"));
            account.customer = o.has("customer") ? customers.get(o.get("customer").getAsInt()) : null;
            account.category = o.has("category") ? categories.get(o.get("category").getAsInt()) : null;
            for (JsonElement l : array(o, "links"))
            {
                JsonObject lo = l.getAsJsonObject();
                account.links.add(new LinkData(lo.get("id").getAsInt(), text(lo, "project"), lo.has("default") && lo.get("default").getAsBoolean()));
            }
            for (JsonElement i : array(o, "issues"))
            {
                account.issueKeys.add(i.getAsString());
            }
            accounts.put(account.id, account);
        }
        for (JsonElement e : SeedData.array("rateTables"))
        {
            JsonObject o = e.getAsJsonObject();
            AccountData account = o.has("account") ? accountByKey(text(o, "account")) : null;
            RateTableData table = new RateTableData(o.get("id").getAsInt(), text(o, "name"), text(o, "currency"),
                    o.has("effectiveDate") ? new LocalDate(Values.date(text(o, "effectiveDate"))) : null,
                    o.has("default") && o.get("default").getAsBoolean(), account != null ? account.id : null);
            for (JsonElement r : array(o, "rates"))
            {
                JsonObject ro = r.getAsJsonObject();
                table.rates.add(new RateData(Rate.LinkType.valueOf(text(ro, "linkType")),
                        ro.has("linkId") ? ro.get("linkId").getAsInt() : null, ro.get("amount").getAsDouble()));
            }
            rateTables.put(table.id, table);
        }
    }

    // ---------------------------------------------------------------- accounts

    public synchronized List<AccountData> accounts()
    {
        List<AccountData> result = new ArrayList<AccountData>();
        for (AccountData account : accounts.values())
        {
            result.add(account.copy());
        }
        return result;
    }

    public synchronized AccountData account(Integer id)
    {
        return id == null ? null : copy(accounts.get(id));
    }

    public synchronized AccountData accountByKey(String key)
    {
        for (AccountData account : accounts.values())
        {
            if (account.key.equals(key))
            {
                return account.copy();
            }
        }
        return null;
    }

    /** The account the issue is set to, else the default account linked to its project; null when neither. */
    public synchronized AccountData accountForIssue(String issueKey, String projectKey)
    {
        for (AccountData account : accounts.values())
        {
            if (account.issueKeys.contains(issueKey))
            {
                return account.copy();
            }
        }
        for (AccountData account : accounts.values())
        {
            for (LinkData link : account.links)
            {
                if (link.isDefault && link.projectKey.equalsIgnoreCase(String.valueOf(projectKey)))
                {
                    return account.copy();
                }
            }
        }
        return null;
    }

    public synchronized void removeAccount(int id)
    {
        accounts.remove(id);
        rateTables.values().removeIf(t -> t.accountId != null && t.accountId == id);
    }

    public synchronized boolean removeLink(AccountData account, int linkId)
    {
        AccountData stored = accounts.get(account.id);
        return stored != null && stored.links.removeIf(l -> l.id == linkId);
    }

    public synchronized List<AccountLink> links(AccountData account)
    {
        AccountData stored = accounts.get(account.id);
        return new ArrayList<AccountLink>(stored != null ? stored.links : account.links);
    }

    public synchronized void setCategory(AccountData account, Integer categoryId)
    {
        AccountData stored = accounts.get(account.id);
        if (stored != null)
        {
            stored.category = categoryId == null ? null : categories.get(categoryId);
        }
    }

    /** Readers get a fresh object each time, as from the add-on's database: a kept one does not follow later changes. */
    private static AccountData copy(AccountData account)
    {
        return account == null ? null : account.copy();
    }

    public synchronized CategoryData category(Integer id)
    {
        return id == null ? null : categories.get(id);
    }

    // ---------------------------------------------------------------- customers

    public synchronized CustomerData customer(Integer id)
    {
        return id == null ? null : customers.get(id);
    }

    public synchronized void removeCustomer(CustomerData customer)
    {
        customers.remove(customer.id);
        for (AccountData account : accounts.values())
        {
            if (account.customer == customer)
            {
                account.customer = null;
            }
        }
    }

    // ---------------------------------------------------------------- rate tables

    public synchronized List<RateTableData> rateTables()
    {
        return new ArrayList<RateTableData>(rateTables.values());
    }

    public synchronized RateTableData rateTable(Integer id)
    {
        return id == null ? null : rateTables.get(id);
    }

    public synchronized void removeRateTable(int id)
    {
        rateTables.remove(id);
    }

    // ---------------------------------------------------------------- the data

    public static final class CategoryTypeData implements CategoryType
    {
        public final int id;
        public final String name;

        CategoryTypeData(int id, String name)
        {
            this.id = id;
            this.name = name;
        }

        @Override
        public Integer getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }
    }

    public static final class CategoryData implements Category
    {
        public final int id;
        public final String key;
        public final String name;
        public final CategoryTypeData type;

        CategoryData(int id, String key, String name, CategoryTypeData type)
        {
            this.id = id;
            this.key = key;
            this.name = name;
            this.type = type;
        }

        @Override
        public CategoryType getCategoryType()
        {
            return type;
        }
    }

    public static final class CustomerData implements Customer
    {
        public final int id;
        public final String key;
        public final String name;

        CustomerData(int id, String key, String name)
        {
            this.id = id;
            this.key = key;
            this.name = name;
        }

        @Override
        public Integer getId()
        {
            return id;
        }
    }

    public static final class AccountData implements Account
    {
        public final int id;
        public final String key;
        public final String name;
        public final String status;
        public final String leadKey;
        volatile CustomerData customer;
        volatile CategoryData category;
        public final List<LinkData> links = new ArrayList<LinkData>();
        public final List<String> issueKeys = new ArrayList<String>();

        AccountData(int id, String key, String name, String status, String leadKey)
        {
            this.id = id;
            this.key = key;
            this.name = name;
            this.status = status;
            this.leadKey = leadKey;
        }

        AccountData copy()
        {
            AccountData copy = new AccountData(id, key, name, status, leadKey);
            copy.customer = customer;
            copy.category = category;
            copy.links.addAll(links);
            copy.issueKeys.addAll(issueKeys);
            return copy;
        }

        @Override
        public Integer getId()
        {
            return id;
        }

        @Override
        public String getKey()
        {
            return key;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public Customer getCustomer()
        {
            return customer;
        }

        @Override
        public Category getCategory()
        {
            return category;
        }
    }

    public static final class LinkData implements AccountLink
    {
        public final int id;
        public final String projectKey;
        public final boolean isDefault;

        LinkData(int id, String projectKey, boolean isDefault)
        {
            this.id = id;
            this.projectKey = projectKey;
            this.isDefault = isDefault;
        }

        @Override
        public Integer getId()
        {
            return id;
        }
    }

    public static final class RateTableData implements RateTable
    {
        public final int id;
        public final String name;
        public final String currencyCode;
        public final LocalDate effectiveDate;
        public final boolean isDefault;
        public final Integer accountId;
        public final List<Rate> rates = new ArrayList<Rate>();

        RateTableData(int id, String name, String currencyCode, LocalDate effectiveDate, boolean isDefault, Integer accountId)
        {
            this.id = id;
            this.name = name;
            this.currencyCode = currencyCode;
            this.effectiveDate = effectiveDate;
            this.isDefault = isDefault;
            this.accountId = accountId;
        }

        @Override
        public Integer getId()
        {
            return id;
        }

        @Override
        public String getName()
        {
            return name;
        }

        @Override
        public String getCurrencyCode()
        {
            return currencyCode;
        }

        @Override
        public LocalDate getEffectiveDate()
        {
            return effectiveDate;
        }

        @Override
        public Collection<Rate> getRates()
        {
            return rates;
        }
    }

    public static final class RateData implements Rate
    {
        private final LinkType linkType;
        private final Integer linkId;
        private final double amount;

        RateData(LinkType linkType, Integer linkId, double amount)
        {
            this.linkType = linkType;
            this.linkId = linkId;
            this.amount = amount;
        }

        @Override
        public LinkType getLinkType()
        {
            return linkType;
        }

        @Override
        public Integer getLinkId()
        {
            return linkId;
        }

        @Override
        public double getAmount()
        {
            return amount;
        }
    }
}
