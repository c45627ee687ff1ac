/*
 * Holds a folio matrix per folio id in a platform object cache whose expiration policy is 1440
 * minutes. After injection, initialize creates the cache and registers this bean with the folio
 * notifier, whose folioReset callback then calls remove for that folio. Writes go through the
 * helper's cluster lock and reads through its safe wrapper. Remove and clear act on the cache
 * directly.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.model.Folio;
import com.pridedor.folio.model.expense.matrix.FolioMatrix;
import com.pridedor.folio.model.user.FolioUser;
import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;
import com.pridedor.folio.service.folio.FolioNotifier;
import com.pridedor.folio.service.folio.FolioObserver;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CachedFolioMatrices implements FolioObserver
{
    private ObjectCache<Long, FolioMatrix> cache;

    @Autowired
    private ObjectCacheFactory cacheFactory;

    @Autowired
    private CacheHelper cacheHelper;

    @Autowired
    private FolioNotifier folioNotifier;

    @PostConstruct
    public void initialize()
    {
        // The cache must exist before this bean registers as an observer, because a reset
        // notification calls remove on it.
        cache =
            cacheFactory.getCache(CachedFolioMatrices.class.getName(), null,
                CacheExpirationPolicyBuilder.minutes(1440));

        // Evict a folio's matrix whenever that folio is reset
        folioNotifier.registerAsObserver(this);
    }

    public void put(final Long folioId, final FolioMatrix folioMatrix)
    {
        cacheHelper.doWithClusterLock("add_matrix_to_cache", new CacheOperation()
        {
            public Object perform()
            {
                cache.put(folioId, folioMatrix);
                return null;
            }
        });
    }

    public FolioMatrix get(final Long folioId)
    {
        return cacheHelper.doSafely(new CacheOperation<FolioMatrix>()
        {
            public FolioMatrix perform()
            {
                return cache.get(folioId);
            }
        });
    }

    public void remove(Long id)
    {
        cache.remove(id);
    }

    public void clear()
    {
        cache.removeAll();
    }

    @Override
    public void folioReset(FolioUser actor, Folio folio)
    {
        // A null folio is ignored, so its id is never read and nothing is evicted.
        if (folio != null)
        {
            remove(folio.getId());
        }
    }
}
