/*
 * Caches per-issue worklog summaries by issue id in a platform object cache whose entries expire
 * after 60 minutes. initialize is run by the container after injection; it creates the cache and
 * registers this bean as a folio observer, and every other method depends on the cache it sets.
 * Writes go through a named cluster lock and reads through cacheHelper.doSafely, while remove and
 * clear call the cache directly. When a folio is reset, the entry for each issue returned by its
 * filter is evicted.
 */
package com.pridedor.folio.service.workedhours;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.api.JIRAService;
import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import java.util.Collection;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CachedWorkedHours implements FolioObserver
{
    private ObjectCache<Long, IssueWorklogs> cache;

    @Autowired
    private ObjectCacheFactory cacheFactory;

    @Autowired
    private CacheHelper cacheHelper;

    @Autowired
    private JIRAService jiraService;

    @Autowired
    private FolioNotifier folioNotifier;

    @PostConstruct
    public void initialize()
    {
        cache = cacheFactory.getCache(CachedWorkedHours.class.getName(), null, CacheExpirationPolicyBuilder.minutes(60L));
        folioNotifier.registerAsObserver(this);
    }

    public void put(final Long issueId, final IssueWorklogs issueWorklogs)
    {
        // The lock name is a fixed string, so every put contends for the same lock.
        cacheHelper.doWithClusterLock("add_worked_hours_to_cache", new CacheOperation()
        {
            @Override
            public Object perform()
            {
                cache.put(issueId, issueWorklogs);
                return null;
            }
        });
    }

    public Collection<Long> getAllIssueIds()
    {
        // Returns the keys currently held, which may exclude entries that have already expired.
        return cacheHelper.doSafely(new CacheOperation<Collection<Long>>()
        {
            @Override
            public Collection<Long> perform()
            {
                return cache.getKeys();
            }
        });
    }

    public IssueWorklogs get(final Long issueId)
    {
        return cacheHelper.doSafely(new CacheOperation<IssueWorklogs>()
        {
            @Override
            public IssueWorklogs perform()
            {
                return cache.get(issueId);
            }
        });
    }

    public void remove(final Long issueId)
    {
        cache.remove(issueId);
    }

    public void clear()
    {
        cache.removeAll();
    }

    @Override
    public void folioReset(FolioUser user, Folio folio)
    {
        // A null folio evicts nothing; otherwise one remove is issued per issue id the filter
        // returns, and issues outside that filter stay cached.
        if (folio != null)
        {
            for (Long issueId : jiraService.getIssueIdsOfFilter(user, folio))
            {
                remove(issueId);
            }
        }
    }
}
