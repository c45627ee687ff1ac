/*
 * Caches positions by id in a platform object cache with a 60-minute expiration policy, created
 * once Spring has injected the factory. put takes the key from the position itself, writes go
 * through a cluster lock, reads go through the helper's safe wrapper, and both remove methods and
 * clear act on the cache directly.
 */
package com.pridedor.folio.service.expense;

import com.pridedor.folio.model.expense.Position;
import com.pridedor.folio.service.caching.CacheHelper;
import com.pridedor.folio.service.caching.CacheOperation;
import com.pridedor.platform.api.cache.CacheExpirationPolicyBuilder;
import com.pridedor.platform.api.cache.ObjectCache;
import com.pridedor.platform.api.cache.ObjectCacheFactory;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CachedPosition
{
    private ObjectCache<Long, Position> cache;

    @Autowired
    private ObjectCacheFactory cacheFactory;

    @Autowired
    private CacheHelper cacheHelper;

    @PostConstruct
    public void initialize()
    {
        cache = cacheFactory.getCache(CachedPosition.class.getName(), null, CacheExpirationPolicyBuilder.minutes(60));
    }

    public void put(final Position position)
    {
        cacheHelper.doWithClusterLock("add_position_to_cache", new CacheOperation()
        {
            public Object perform()
            {
                // The key is position.getId(), so the position passed to put must not be null.
                cache.put(position.getId(), position);
                return null;
            }
        });
    }

    public Position get(final Long positionId)
    {
        return cacheHelper.doSafely(new CacheOperation<Position>()
        {
            public Position perform()
            {
                return cache.get(positionId);
            }
        });
    }

    public void remove(List<Position> positions)
    {
        // Each position is evicted by its own id, and an empty list evicts nothing.
        for (Position position : positions)
        {
            cache.remove(position.getId());
        }
    }

    public void remove(Long id)
    {
        cache.remove(id);
    }

    public void clear()
    {
        cache.removeAll();
    }
}
